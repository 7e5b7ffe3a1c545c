/*
 * Action modes of a node, each stored as a value in bits 16 to 18 of the node status word; getMode
 * maps masked bits back and returns null for any other value.
 */
package jp.co.dalririx.uecs;

public enum ActionMode {
    Autonomous(0x00000), rcA(0x10000), WEB(0x20000), rcM(0x30000), Interlock(
            0x40000), Outage(0x50000), Standalone(0x60000);

    private int modeBits;

    private ActionMode(int val) {
        this.modeBits = val;
    }

    public int getBits() {
        return modeBits;
    }

    public static ActionMode getMode(int modeBits) {
        switch (modeBits) {
        case 0x00000:
            return Autonomous;
        case 0x10000:
            return rcA;

        case 0x20000:
            return WEB;

        case 0x30000:
            return rcM;

        case 0x40000:
            return Interlock;

        case 0x50000:
            return Outage;

        case 0x60000:
            return Standalone;
        default:
            return null;
        }
    }

    /**
     * A Standalone argument always gives true and a Standalone receiver otherwise false; else the
     * larger bit value wins, e.g. Interlock.isPrior(WEB) is true since 0x40000 >= 0x20000.
     */
    public boolean isPrior(ActionMode mode) {
        if (ActionMode.Standalone == mode) {
            return true;
        }

        if (this == ActionMode.Standalone) {
            return false;
        }

        if (this.getBits() >= mode.getBits()) {
            return true;
        } else {
            return false;
        }
    }

}
