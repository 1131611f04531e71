/*
 * Holds one designation whose string equalsName matches ignoring case, so both "ANM" and "anm"
 * match ANM.
 */
package com.app.tbmukt.enums;

public enum Designation {
    ANM("anm");

    private final String name;

    Designation(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        return name.equalsIgnoreCase(otherName);
    }

    public String toString() {
        return this.name;
    }

}
