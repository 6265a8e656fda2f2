/*
 * Maps each validation outcome to a fixed integer code, which the provider writes into the
 * response column of a validation cursor.
 */
package com.norletor.settingsprovider.contracts;

public abstract class ValidationContract {

    public enum ResponseType {
        /**
         * The codes are explicit. Disallowed is the only negative one.
         */
        Disallowed(-1), Allowed(0), PromptForConfirmation(1), PromptForError(2);

        private final int value;

        ResponseType(int value) {
            this.value = value;
        }

        public int toInteger() {
            return value;
        }
    }
}
