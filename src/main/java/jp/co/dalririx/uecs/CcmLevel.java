/*
 * Checks a level code such as A-10S-1 against a fixed pattern, throwing NodeRuntimeException for
 * null or any other text, and works out the send cycle once in the constructor. The getters then
 * only read the stored code and cycle.
 */
package jp.co.dalririx.uecs;

/**
 * CCMの送信レベル(A-1S-0 など)です。
 */
public final class CcmLevel {

    private final String code;
    private final long cycleTime;

    public CcmLevel(String code) {
        if (code == null
                || !code.matches("A-(1S|10S|1M)-[01]|B-[01]|S-(1S|1M)-0")) {
            throw new NodeRuntimeException("illegal level : " + code);
        }
        this.code = code;

        String[] parts = code.split("-");
        // Only the B codes split into two parts, so they get a cycle of 0. For example, A-10S-1
        // splits into A, 10S and 1 and gets 10000; the else branch catches 1M and gives 60000.
        if (parts.length < 3) {
            cycleTime = 0;
        } else if (parts[1].equals("1S")) {
            cycleTime = 1000;
        } else if (parts[1].equals("10S")) {
            cycleTime = 10000;
        } else {
            cycleTime = 60000;
        }
    }

    /** 'A', 'B' または 'S' */
    public char getCategory() {
        return code.charAt(0);
    }

    /** 送信間隔(ms)。Bレベルは0 */
    public long getCycleTime() {
        return cycleTime;
    }

    /** 受信した値の有効期間(ms)。送信間隔の3倍 */
    public long getAvailableTime() {
        // For example, A-10S gives 30000 ms, and both B levels give 0.
        return cycleTime * 3;
    }

    /** 値の変化時にも送信するレベル(末尾が-1) */
    public boolean isAck() {
        return code.endsWith("-1");
    }

    public String toString() {
        return code;
    }
}
