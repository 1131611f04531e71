package com.app.tbmukt.enums;

/**
 * equalsDesignation compares only the int code, so codes must stay unique.
 */
public enum DesignationEnum {
   Admin (0),
   ANM_ASHA_MO(1),
   BMO(2),
   CMO(3),
   SPO(4);

    private final int name;

    DesignationEnum(int s) {
        name = s;
    }

    public boolean equalsDesignation(int otherName) {
        return name == otherName;
    }
}
