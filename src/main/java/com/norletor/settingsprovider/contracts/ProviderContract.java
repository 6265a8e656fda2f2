/*
 * Gives each provider-level flag its own bit value and folds any collection of flags into one
 * integer bitmask, so a set of flags travels as a single number.
 */
package com.norletor.settingsprovider.contracts;

import java.util.Collection;

public abstract class ProviderContract {

    public enum ProviderFlag {
        Hidden(1),
        Disabled(2);

        /**
         * The bit this flag contributes to an encoded mask.
         */
        private final int value;

        ProviderFlag(int value){
            this.value = value;
        }

        public int toInteger() {
            return value;
        }

        /**
         * Each flag is its own bit, so OR-ing gives a bitmask. Hidden plus Disabled gives 3, an empty
         * collection gives 0, and duplicates add nothing.
         */
        public static int encode(Collection<ProviderFlag> flags) {
            int encoded = 0;
            for (ProviderFlag flag : flags) {
                encoded |= flag.toInteger();
            }
            return encoded;
        }
    }
}
