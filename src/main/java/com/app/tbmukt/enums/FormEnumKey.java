/*
 * Names three location keys. toString yields the key text, for example Village gives "villageId",
 * and equalsName needs an exact, case-sensitive match.
 */
package com.app.tbmukt.enums;

public enum FormEnumKey {
    Village("villageId"),
    districtId("districtId"),
    blockId("blockId");

    private final String name;

    FormEnumKey(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        return name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }
}
