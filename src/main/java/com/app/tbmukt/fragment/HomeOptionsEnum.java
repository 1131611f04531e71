/*
 * Lists the home grid options, each pairing a position string, which onClickHomeItem matches item
 * ids against, with a display label.
 */
package com.app.tbmukt.fragment;

public enum HomeOptionsEnum {
    symptoms("1", "TB Symptoms"),
    facilicties("2", "TB Test Facilities"),
    about("3", "About TB"),
    joinUs("4", "Join Us"),
    contactUs("5", "Contact Us"),
    links("6", "Useful Links"),
    patients("7", "Reports"),
    GReport("8", "Grievance Reporting"),
    Pfms("9", "PFMS"),
    ChemistForm("10", "Chemist Form");

    private final String pos;
    private final String name;

    private HomeOptionsEnum(final String pos, final String name) {
        this.pos = pos;
        this.name = name;
    }

    public boolean equalsName(String otherName) {
        boolean result = false;
        if (name.equals(otherName)) {
            result = true;
        }
        return result;
    }

    /**
     * Uses String.equals on the stored value, so a null argument or a differently written one such
     * as "08" returns false.
     */
    public boolean equalsPos(String otherPos) {
        boolean result = false;
        if (pos.equals(otherPos)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the label rather than the constant identifier; name() still gives the identifier.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String toPosString() {
        return this.pos;
    }
}
