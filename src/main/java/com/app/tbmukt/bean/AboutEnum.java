/*
 * Six fixed sections, each with a display name; equalsAbout matches case-insensitively, so
 * "symptoms" matches Symptoms.
 */
package com.app.tbmukt.bean;

public enum AboutEnum {
    Introduction("Introduction"),Symptoms("Symptoms"),Causes("Causes"),Diagnosis("Diagnosis"),Management("Management"),Prevention("Prevention");
    private final String name ;

    AboutEnum(String name) {
        this.name = name;
    }

    public boolean equalsAbout(String otherName) {
        return name.equalsIgnoreCase(otherName);
    }
}
