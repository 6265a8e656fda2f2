package com.norletor.settingsprovider.contracts;

import java.util.Collection;
import java.util.Iterator;

public enum SettingsContract$FieldFlag {
    Disabled(1),
    RequiresValidation(2),
    Invisible(4),
    Warning(8);

    private final int value;

    SettingsContract$FieldFlag(int value){
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * The values are distinct powers of two, so the result is a bitmask. Disabled plus Invisible
     * gives 5, and an empty collection gives 0.
     */
    public static int encode(Collection<SettingsContract$FieldFlag> fields) {
        int encoded = 0;
        Iterator<SettingsContract$FieldFlag> i = fields.iterator();
        while (i.hasNext()) {
            SettingsContract$FieldFlag field = i.next();
            encoded |= field.toInteger();
        }

        return encoded;
    }
}
