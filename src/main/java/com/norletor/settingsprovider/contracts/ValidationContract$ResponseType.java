package com.norletor.settingsprovider.contracts;

public enum ValidationContract$ResponseType {
    /**
     * The codes are explicit. Disallowed is the only negative one.
     */
    Disallowed(-1), Allowed(0), PromptForConfirmation(1), PromptForError(2);

    private final int value;

    ValidationContract$ResponseType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
