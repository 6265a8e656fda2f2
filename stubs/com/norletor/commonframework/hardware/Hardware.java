/*
 * Stand-in for the board framework's hardware description, which can't be had here: each value is
 * the Android system property named after its key, or the given fallback when the board sets none.
 */
package com.norletor.commonframework.hardware;

import android.os.SystemProperties;

import java.util.Locale;

public final class Hardware {

    private Hardware() {
    }

    /** A part's presence: unavailable, present and off or on by default, or required (always on). */
    public enum Status {
        UNAVAILABLE, DEFAULT_OFF, DEFAULT_ON, REQUIRED;

        public boolean isDefaultOn() {
            return this == DEFAULT_ON || this == REQUIRED;
        }

        static Status parse(String text) {
            return valueOf(text.trim().toUpperCase(Locale.ROOT));
        }
    }

    public static int intValue(String key, Legacy<Integer> fallback) {
        return SystemProperties.getInt(key, fallback.value);
    }

    public static boolean boolValue(String key, Legacy<Boolean> fallback) {
        return SystemProperties.getBoolean(key, fallback.value);
    }

    public static Status statusValue(String key, Legacy<String> fallback) {
        return Status.parse(SystemProperties.get(key, fallback.value));
    }
}
