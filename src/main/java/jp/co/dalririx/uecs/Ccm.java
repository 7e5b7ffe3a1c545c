/*
 * Holds one CCM: type, addressing by room, region and order, priority, side, level, unit, and a
 * numeric value whose text form has cast decimal places. Ranged setters throw NodeRuntimeException
 * for out-of-range input, and the -1 defaults mark room, region, order and priority as unset.
 */
package jp.co.dalririx.uecs;

import java.text.DecimalFormat;

public class Ccm {
    private String uecsVersion = "1.00-E10";
    private CcmType type;
    private int room = -1;
    private int region = -1;
    private int order = -1;
    private int priority = -1;
    /**
     * Stays '\0' until setSide is called, so CycleTask treats such a CCM as neither sender nor
     * receiver.
     */
    private char side;
    private CcmLevel level;
    private String unit;
    private Number value;
    private int cast;
    /**
     * DecimalFormat pattern, kept in step with cast by setCast.
     */
    private String format = "#0";

    public Ccm() {
        cast = 0;
        unit = "";
    }

    public int getCast() {
        return cast;
    }

    public CcmLevel getLevel() {
        return level;
    }

    public int getOrder() {
        return order;
    }

    public int getPriority() {
        return priority;
    }

    public int getRegion() {
        return region;
    }

    public int getRoom() {
        return room;
    }

    public char getSide() {
        return side;
    }

    public CcmType getType() {
        return type;
    }

    public String getUecsVersion() {
        return uecsVersion;
    }

    public String getUnit() {
        return unit;
    }

    public Number getNumberValue() {
        return value;
    }

    /**
     * A null value gives an empty string; otherwise DecimalFormat rounds half-even to cast places,
     * e.g. 2.5 with cast 0 gives "2" and 3.146 with cast 2 gives "3.15".
     */
    public String getStringValue() {
        if (value == null) {
            return "";
        } else {
            return new DecimalFormat(format).format(value);
        }
    }

    public String getFormat() {
        return format;
    }

    /**
     * One '0' is appended per decimal place: cast 3 gives "#0.000", while zero or negative cast
     * gives "#0".
     */
    public void setCast(int cast) {

        if (cast > 0) {
            StringBuilder sb = new StringBuilder("#0.");
            for (int i = 0; i < cast; i++) {
                sb.append('0');
            }
            format = sb.toString();
        } else {
            format = "#0";
        }
        this.cast = cast;
    }

    public void setLevel(CcmLevel level) {
        this.level = level;
        // Any level of category 'B' forces priority 30.
        if (level != null && level.getCategory() == 'B') {
            setPriority(30);
        }
    }

    public void setOrder(int order) {
        if (order < 0 || order > 30000) {
            throw new NodeRuntimeException("order(0 to 30000) : " + order);
        }
        this.order = order;
    }

    public void setPriority(int priority) {
        if (priority < 0 || priority > 30) {
            throw new NodeRuntimeException(
                    "priority(0 to 30) : " + priority);
        }
        this.priority = priority;
    }

    public void setRegion(int region) {
        if (region < 0 || region > 127) {
            throw new NodeRuntimeException("region(0 to 127) : " + region);
        }
        this.region = region;
    }

    public void setRoom(int room) {
        if (room < 0 || room > 127) {
            throw new NodeRuntimeException("room(0 to 127) : " + room);
        }
        this.room = room;
    }

    public void setSide(char side) {
        if (side != 'S' && side != 'R') {
            throw new NodeRuntimeException("side (S or R) : " + side);
        }
        this.side = side;
    }

    public void setType(CcmType type) {
        this.type = type;
    }

    public void setUecsVersion(String uecsVersion) {
        this.uecsVersion = uecsVersion;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    protected void setValue(Number number) {
        this.value = number;
    }

    /**
     * Parsing keeps decimals regardless of cast and stops at the first unparsable character, so
     * "12.5kg" gives 12.5; null or unparsable text is rethrown as NodeRuntimeException.
     */
    protected void setValue(String value) {
        try {
            this.value = new DecimalFormat(format).parse(value);
        } catch (Throwable t) {
            throw new NodeRuntimeException(
                    "value format error. format=" + format + ", value=" + value,
                    t);
        }
    }

}
