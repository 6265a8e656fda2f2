/*
 * Gives each per-field flag a distinct bit and folds any collection of them into one integer with
 * encode. A field's flags value can then be tested bit by bit, as the audio tests do with mask 1
 * for Disabled.
 */
package com.norletor.settingsprovider.contracts;

import java.util.Collection;

public abstract class SettingsContract {

    public enum FieldFlag {
        Disabled(1),
        RequiresValidation(2),
        Invisible(4),
        Warning(8);

        /**
         * The single bit this flag sets, from 1 to 8.
         */
        private final int value;

        FieldFlag(int value){
            this.value = value;
        }

        public int toInteger() {
            return value;
        }

        /**
         * The values are distinct powers of two, so the result is a bitmask. Disabled plus Invisible
         * gives 5, and an empty collection gives 0.
         */
        public static int encode(Collection<FieldFlag> flags) {
            int encoded = 0;
            for (FieldFlag flag : flags) {
                encoded |= flag.toInteger();
            }

            return encoded;
        }
    }
}
