/*
 * Identifies a CCM type by its code string, split into item name, category letter and node type
 * when the code ends in '.' plus three characters; equality and hashing use the code alone. Fields
 * are mapped directly for JAXB, which uses the protected no-argument constructor when
 * unmarshalling. Also holds predefined CcmLevel constants built from level strings.
 */
package jp.co.dalririx.uecs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public final class CcmType {

    public static enum Category {
        Actuator("a"), Controller("c"), Measure("m"), Unknown("x");

        private String codeStr;

        private Category(String code) {
            codeStr = code;
        }

        public char getCode() {
            return codeStr.charAt(0);
        }

        public String toString() {
            return codeStr;
        }

        /**
         * Any letter other than a, c or m maps to Unknown instead of failing.
         */
        public static Category toEnum(char code) {
            switch (code) {
            case 'a':
                return Actuator;
            case 'c':
                return Controller;
            case 'm':
                return Measure;
            default:
                return Unknown;
            }
        }
    }

    public static final CcmLevel A_1S_0 = new CcmLevel("A-1S-0");
    public static final CcmLevel A_1S_1 = new CcmLevel("A-1S-1");
    public static final CcmLevel A_10S_0 = new CcmLevel("A-10S-0");
    public static final CcmLevel A_10S_1 = new CcmLevel("A-10S-1");
    public static final CcmLevel A_1M_0 = new CcmLevel("A-1M-0");
    public static final CcmLevel A_1M_1 = new CcmLevel("A-1M-1");

    public static final CcmLevel B_0 = new CcmLevel("B-0");
    public static final CcmLevel B_1 = new CcmLevel("B-1");

    public static final CcmLevel S_1S_0 = new CcmLevel("S-1S-0");
    public static final CcmLevel S_1M_0 = new CcmLevel("S-1M-0");

    private Category category;
    private String nodeType;
    private String itemName;

    private String code;

    protected CcmType() {
    }

    /**
     * Accepts 3 to 19 characters. A '.' fourth from the end splits the code, so "InAirTemp.mIC"
     * gives item "InAirTemp", category Measure and node type "IC"; other codes keep the whole code
     * as item name with null category and node type.
     */
    public CcmType(String code) {
        if (code == null || code.length() < 3 || code.length() > 19) {
            throw new NodeRuntimeException(
                    "ID length violation. code=" + code);
        }

        this.code = code;

        if (code.length() > 4
                && code.charAt(code.length() - 4) == '.') {
            int sep = code.length() - 4;
            itemName = code.substring(0, sep);
            category = Category.toEnum(code.charAt(sep + 1));
            nodeType = code.substring(sep + 2);
        } else {
            itemName = code;
            category = null;
            nodeType = null;
        }
    }

    public String getItemName() {
        return itemName;
    }

    public Category getCategory() {
        return category;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return code;
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals is identity; otherwise only the codes are compared.
        if (super.equals(o)) {
            return true;
        } else if (o instanceof CcmType) {
            return code.equals(((CcmType) o).code);
        } else {
            return false;
        }
    }
}
