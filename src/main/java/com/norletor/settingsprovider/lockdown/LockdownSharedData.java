package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.text.TextUtils;

import com.norletor.settingsprovider.lockdown.storage.GlobalLockdownStorage;
import com.norletor.settingsprovider.lockdown.storage.ILockdownStorage;

/**
 * Combined with {@link ILockdownStorage}, this class will allow reading of lockdown information
 */
public class LockdownSharedData {

    /**
     * This is static and shared by every caller, so all reads go through this one storage.
     */
    private static ILockdownStorage lockdownStorage = new GlobalLockdownStorage();

    /**
     * Return the name of the lockdown key alias
     *
     * @param context the application context from which the lockdown information should be read
     * @return the name of the key alias
     */
    public static String getLockdownKeyAliasName(Context context) {
        return lockdownStorage.getString(context.getContentResolver(), "LOCKDOWN_KEY_ALIAS_NAME");
    }

    /**
     * Return the hash value of the lockdown key
     *
     * @param context the application context from which the lockdown information should be read
     * @return the hashed value of the lockdown key
     */
    public static String getLockdownKeyHashData(Context context) {
        return lockdownStorage.getString(context.getContentResolver(), "LOCKDOWN_KEY_HASH_DATA");
    }

    /**
     * This method will return whether the Android device is locked down by checking that both lockdown values are not
     * null or empty
     *
     * @param context the application context from which the lockdown information should be read
     * @return true if the device is locked down, false otherwise
     */
    public static boolean isLocked(Context context) {
        // Both values must be non-empty, and a null or empty value for either counts as not
        // locked. Each call reads the settings again. When the alias name is empty, the hash is
        // not read.
        return !TextUtils.isEmpty(getLockdownKeyAliasName(context)) &&
                !TextUtils.isEmpty(getLockdownKeyHashData(context));
    }
}
