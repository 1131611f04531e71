/*
 * Lists login modes whose strings equalsName matches ignoring case. toString is not overridden, so
 * it returns the constant name, such as ServiceProvider, not the stored serviceProvider.
 */
package com.app.tbmukt.enums;

public enum LoginTypeEnum {
    ServiceProvider("serviceProvider"),
    Individual("Individual"),
    ChemistReport("ChemistReport"),
    skipLogin("skipLogin");

    private final String name;

    LoginTypeEnum(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        return name.equalsIgnoreCase(otherName);
    }
}
