/*
 * Lists the app's languages, each carrying a short code that toString returns and equalsName
 * compares against.
 */
package com.app.tbmukt.util;

public enum LanguageEnum {
    english("en"),
    hindi("hi");

    private final String name;

    LanguageEnum(String name) {
        this.name = name;
    }

    public boolean equalsName(String name)
    {
        return this.name.equals(name);
    }

    public String toString()
    {
        return this.name;
    }
}
