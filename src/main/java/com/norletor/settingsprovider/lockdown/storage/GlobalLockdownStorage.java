/*
 * Implements lockdown storage by reading named string values from the system's global settings
 * table through the given content resolver.
 */
package com.norletor.settingsprovider.lockdown.storage;

import android.content.ContentResolver;
import android.provider.Settings;

public class GlobalLockdownStorage implements ILockdownStorage {

    @Override
    public String getString(ContentResolver resolver, String name) {
        return Settings.Global.getString(resolver, name);
    }
}
