/*
 * Lists lockdown behaviors, each tied to a fixed integer from 0 to 5 that toInteger returns.
 */
package com.norletor.settingsprovider.lockdown;

public enum LockdownBehavior {
    Disabled(0), Invisible(1), Accessible(2), OwnerOnly(3), UsersOnly(4), OwnerValue(5);

    private final int value;

    LockdownBehavior(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
