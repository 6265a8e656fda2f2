package com.norletor.settingsprovider.contracts;

import java.util.Collection;
import java.util.Iterator;

public enum ProviderContract$ProviderFlag {
    Hidden(1),
    Disabled(2);

    private final int value;

    ProviderContract$ProviderFlag(int value){
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * Each flag is its own bit, so OR-ing gives a bitmask. Hidden plus Disabled gives 3, an empty
     * collection gives 0, and duplicates add nothing.
     */
    public static int encode(Collection<ProviderContract$ProviderFlag> flags) {
        int encoded = 0;
        Iterator<ProviderContract$ProviderFlag> i = flags.iterator();
        while (i.hasNext()) {
            ProviderContract$ProviderFlag flag = i.next();
            encoded |= flag.toInteger();
        }
        return encoded;
    }
}
