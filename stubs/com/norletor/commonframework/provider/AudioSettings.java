/*
 * Stand-in for the board framework's audio settings, which can't be had here. Each audio property
 * is kept in Settings.System under its property name (booleans as 1 or 0); the hardware's statuses,
 * features and levels are the system properties named after their keys, and with none set the board
 * has every part. PropertyObserver watches one property's setting.
 */
package com.norletor.commonframework.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public final class AudioSettings {

    public static final Hardware.Status STATUS_UNAVAILABLE = Hardware.Status.UNAVAILABLE;
    public static final Hardware.Status STATUS_REQUIRED = Hardware.Status.REQUIRED;

    private AudioSettings() {
    }

    public abstract static class PropertyObserver extends ContentObserver {

        private final String propertyName;

        public PropertyObserver(Handler handler, String propertyName) {
            super(handler);
            this.propertyName = propertyName;
        }

        public void subscribe(Context context) {
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(propertyName), false, this);
        }
    }

    // Hardware

    public static Hardware.Status getInternalMicrophonesStatus() {
        return Hardware.statusValue("audio.microphones", Legacy.fallback("default_on"));
    }

    public static Hardware.Status getInternalSubwooferStatus() {
        return Hardware.statusValue("audio.subwoofer", Legacy.fallback("default_on"));
    }

    public static boolean isInternalMicrophonesFeatureSupported(String feature) {
        return Hardware.boolValue("audio.microphones.feature." + feature, Legacy.fallback(true));
    }

    public static int getMaxLevelValue() {
        return Hardware.intValue("audio.level.max", Legacy.fallback(100));
    }

    public static int getDefaultAudioVolume() {
        return Hardware.intValue("audio.volume.default", Legacy.fallback(50));
    }

    public static int getDefaultAudioBalanceLevel() {
        return Hardware.intValue("audio.balance.default", Legacy.fallback(50));
    }

    public static int getDefaultAudioBassLevel() {
        return Hardware.intValue("audio.bass.default", Legacy.fallback(50));
    }

    public static int getDefaultAudioTrebleLevel() {
        return Hardware.intValue("audio.treble.default", Legacy.fallback(50));
    }

    public static int getInternalMicrophonesMinVolume() {
        return Hardware.intValue("audio.microphones.volume.min", Legacy.fallback(0));
    }

    public static int getInternalMicrophonesMaxVolume() {
        return Hardware.intValue("audio.microphones.volume.max", Legacy.fallback(100));
    }

    public static int getInternalMicrophonesDefaultVolume() {
        return Hardware.intValue("audio.microphones.volume.default", Legacy.fallback(50));
    }

    // Levels

    public static int getAudioVolume(Context context, int defaultValue) {
        return getInt(context, "AUDIO_VOLUME", defaultValue);
    }

    public static void setAudioVolume(Context context, int value) {
        putInt(context, "AUDIO_VOLUME", value);
    }

    public static int getAudioBalanceLevel(Context context, int defaultValue) {
        return getInt(context, "AUDIO_BALANCE", defaultValue);
    }

    public static void setAudioBalanceLevel(Context context, int value) {
        putInt(context, "AUDIO_BALANCE", value);
    }

    public static int getAudioBassLevel(Context context, int defaultValue) {
        return getInt(context, "AUDIO_BASS", defaultValue);
    }

    public static void setAudioBassLevel(Context context, int value) {
        putInt(context, "AUDIO_BASS", value);
    }

    public static int getAudioTrebleLevel(Context context, int defaultValue) {
        return getInt(context, "AUDIO_TREBLE", defaultValue);
    }

    public static void setAudioTrebleLevel(Context context, int value) {
        putInt(context, "AUDIO_TREBLE", value);
    }

    public static int getInternalMicrophonesVolume(Context context, int defaultValue) {
        return getInt(context, "AUDIO_INTERNAL_MICROPHONES_VOLUME", defaultValue);
    }

    public static void setInternalMicrophonesVolume(Context context, int value) {
        putInt(context, "AUDIO_INTERNAL_MICROPHONES_VOLUME", value);
    }

    public static int getInternalSubwooferOutputProfile(Context context) {
        return getInt(context, "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE", 1);
    }

    public static void setInternalSubwooferOutputProfile(Context context, int value) {
        putInt(context, "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE", value);
    }

    // Switches

    public static boolean isInternalSpeakersEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_SPEAKERS_ENABLED", true);
    }

    public static void setInternalSpeakersEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_SPEAKERS_ENABLED", enabled);
    }

    public static boolean isExternalSpeakersEnabled(Context context) {
        return getBoolean(context, "AUDIO_EXTERNAL_SPEAKERS_ENABLED", false);
    }

    public static boolean isInternalSubwooferEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_SUBWOOFER_ENABLED", true);
    }

    public static void setInternalSubwooferEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_SUBWOOFER_ENABLED", enabled);
    }

    public static boolean isInternalMicrophonesEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_MICROPHONES_ENABLED", true);
    }

    public static void setInternalMicrophonesEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_MICROPHONES_ENABLED", enabled);
    }

    public static boolean isInternalMicrophonesNoiseSuppressionEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION", true);
    }

    public static void setInternalMicrophonesNoiseSuppressionEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION", enabled);
    }

    public static boolean isInternalMicrophonesEchoCancellationEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION", true);
    }

    public static void setInternalMicrophonesEchoCancellationEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION", enabled);
    }

    public static boolean isInternalMicrophonesNonLinearProcessingEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING", true);
    }

    public static void setInternalMicrophonesNonLinearProcessingEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING", enabled);
    }

    public static boolean isInternalMicrophonesAutomaticGainEnabled(Context context) {
        return getBoolean(context, "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", false);
    }

    public static void setInternalMicrophonesAutomaticGainEnabled(Context context, boolean enabled) {
        putBoolean(context, "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", enabled);
    }

    public static boolean isFreezeControlsEnabled(Context context) {
        return getBoolean(context, "AUDIO_FREEZE_CONTROLS", false);
    }

    private static int getInt(Context context, String name, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), name, defaultValue);
    }

    private static void putInt(Context context, String name, int value) {
        Settings.System.putInt(context.getContentResolver(), name, value);
    }

    private static boolean getBoolean(Context context, String name, boolean defaultValue) {
        return getInt(context, name, defaultValue ? 1 : 0) != 0;
    }

    private static void putBoolean(Context context, String name, boolean value) {
        putInt(context, name, value ? 1 : 0);
    }
}
