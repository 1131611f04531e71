/*
 * Gives each designation an integer code, 0 to 4 in declaration order, which equalsDesignation
 * compares by exact equality.
 */
package com.app.tbmukt.enums;

public enum DesignationEnum {
   Admin (0),
   ANM_ASHA_MO(1),
   BMO(2),
   CMO(3),
   SPO(4);

    private final int code;

    DesignationEnum(int s) {
        code = s;
    }

    public boolean equalsDesignation(int otherCode) {
        return code == otherCode;
    }
}
