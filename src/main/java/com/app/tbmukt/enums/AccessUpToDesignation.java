/*
 * Maps two access levels to strings, and equalsName compares them case-sensitively, so "block"
 * does not match BLOCK's "Block".
 */
package com.app.tbmukt.enums;

public enum AccessUpToDesignation {
    BLOCK("Block"),
    ASHA("asha");

    private final String name;

    AccessUpToDesignation(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        return name.equals(otherName);
    }

    public String toString() {
        return name;
    }
}
