/*
 * Enumerates variable field attributes, each carrying a string suffix; Value gets an empty suffix
 * through the no-argument constructor.
 */
package com.norletor.settingsprovider.fields;

public enum VariableFieldAttr {
    Value,
    Name("___name"),
    Icon("___icon"),
    Options("options"),
    Flags("___flags"),
    Summary("__summary"),
    Lockdown("__lockdown_behavior");

    private final String suffix;

    VariableFieldAttr(String suffix) {
        this.suffix = suffix;
    }

    VariableFieldAttr() {
        this("");
    }

    public String getSuffix() {
        return this.suffix;
    }
}
