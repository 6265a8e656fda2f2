/*
 * Sends one optional update and one query to a settings provider URI taken from system properties.
 * It prints the update count, each row as column=text pairs, and the lockdown flag. parse()
 * decides the Java type a written value carries, and the provider sees that type through the
 * ContentValues.
 */
package com.norletor.avsettingsprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the settings app's part. Run it with
 * {@code mvn -q test -Dtest=SettingsClient -Duri=content://<authority>/Settings [-Dvalue=...]}; it
 * writes the value to the URI first when one is given, then prints each row the URI answers and
 * whether the device is locked down. It asserts nothing and is not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsClient {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Without -Duri it reads the audio provider's setting list.
        Uri uri = Uri.parse(System.getProperty("uri", "content://com.norletor.avsettingsprovider.audio/Settings"));
        String value = System.getProperty("value");
        if (value != null) {
            // The printed number is the row count that update returns.
            int updated = resolver.update(uri, SettingsProviderUtils.buildFieldContentValues(parse(value)), null, null);
            System.out.println("update " + uri + " = " + value + ": " + updated);
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            System.out.println("query " + uri + ":");
            // A null cursor prints only the header line; try-with-resources skips closing a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // There is no separator before the first column, so a row prints as id=level,
                    // name=Volume, and so on.
                    row.append(i == 0 ? "" : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                System.out.println("  " + row);
            }
        }
        System.out.println("locked down: " + LockdownSharedData.isLocked(context));
    }

    /** true/false as Boolean, 40L as Long, 40 as Integer, other text as String. */
    private static Object parse(String value) {
        // The match is case-sensitive, so True stays a String.
        if (value.equals("true") || value.equals("false")) {
            return Boolean.valueOf(value);
        } else if (value.matches("-?\\d+L")) {
            // 40L becomes Long 40 and -5L becomes Long -5. Digits beyond the Long or Integer range
            // throw NumberFormatException and end the run.
            return Long.valueOf(value.substring(0, value.length() - 1));
        } else if (value.matches("-?\\d+")) {
            return Integer.valueOf(value);
        }
        return value;
    }
}
