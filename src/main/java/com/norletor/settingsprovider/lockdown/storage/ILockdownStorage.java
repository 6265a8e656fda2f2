package com.norletor.settingsprovider.lockdown.storage;

import android.content.ContentResolver;

/**
 * The lockdown check treats a null or empty result as the setting being unset.
 */
public interface ILockdownStorage {

    /**
     * Return the value of a lockdown setting by name.
     *
     * @param resolver the content resolver to use
     * @param name the name of the setting to retrieve
     */
    String getString(ContentResolver resolver, String name);

}
