/*
 * Drives the audio settings provider under Robolectric through the shared Providers helpers. The
 * tests check which fields exist for given hardware system properties, how each field maps to an
 * audio key in Settings.System, and the options of the seekbars and the output profile. They also
 * check how flags and summaries follow audio state changes, and how another user's calls are
 * routed to the default user. Each test changes system properties or settings and then reads back
 * through the provider, so each assertion depends on the state set earlier in the same test.
 */
package com.norletor.avsettingsprovider;

import static com.norletor.avsettingsprovider.Providers.AUDIO;
import static com.norletor.avsettingsprovider.Providers.fields;
import static com.norletor.avsettingsprovider.Providers.freshFields;
import static com.norletor.avsettingsprovider.Providers.notified;
import static com.norletor.avsettingsprovider.Providers.resolver;
import static com.norletor.avsettingsprovider.Providers.options;
import static com.norletor.avsettingsprovider.Providers.value;
import static com.norletor.avsettingsprovider.Providers.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingProviderTest {

    /**
     * The full field order with default hardware; index 7 is builtin_mic_enable, and indices 8 to
     * 12 are the microphone features it governs.
     */
    private static final List<String> ALL_FIELDS = Arrays.asList("volume", "builtin_speaker", "balance", "bass",
            "treble", "builtin_subwoofer_enable", "builtin_subwoofer_output_profile", "builtin_mic_enable",
            "builtin_mic_noise_suppress", "builtin_mic_echo_cancellation", "builtin_mic_non_linear_processing",
            "builtin_mic_automatic_gain_control", "builtin_mic_volume");

    private static List<String> freshIds() {
        // Takes the ids after the current system properties have been set, so each call sees the
        // hardware state the test has just arranged.
        return new ArrayList<>(freshFields(AUDIO).keySet());
    }

    private static void put(String property, int value) {
        Settings.System.putInt(resolver(), property, value);
        // Runs pending main-looper work, so anything reacting to the setting change has done so
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stored(String property) {
        // -1 marks a key that was never written.
        return Settings.System.getInt(resolver(), property, -1);
    }

    private static boolean disabled(String field) {
        // Mask 1 is the Disabled bit of SettingsContract.FieldFlag; flags come back as a decimal
        // string.
        return (Integer.parseInt(fields(AUDIO).get(field).get("flags")) & 1) != 0;
    }

    @Test
    public void fieldsFollowTheHardware() {
        assertEquals(ALL_FIELDS, freshIds());

        // An unavailable subwoofer removes both subwoofer fields, and a false echo-cancellation
        // feature removes only that microphone field.
        SystemProperties.set("audio.subwoofer", "unavailable");
        SystemProperties.set("audio.microphones.feature.echo_cancellation", "false");
        List<String> ids = freshIds();
        assertFalse(ids.contains("builtin_subwoofer_enable"));
        assertFalse(ids.contains("builtin_subwoofer_output_profile"));
        assertFalse(ids.contains("builtin_mic_echo_cancellation"));
        assertTrue(ids.contains("builtin_mic_noise_suppress"));

        // "required" hides the on/off toggle but keeps the dependent control, for the subwoofer
        // profile and the microphone volume alike.
        SystemProperties.set("audio.subwoofer", "required");
        SystemProperties.set("audio.microphones", "required");
        ids = freshIds();
        assertFalse(ids.contains("builtin_subwoofer_enable"));
        assertTrue(ids.contains("builtin_subwoofer_output_profile"));
        assertFalse(ids.contains("builtin_mic_enable"));
        assertTrue(ids.contains("builtin_mic_volume"));

        SystemProperties.set("audio.microphones.configurable", "false");
        assertFalse(freshIds().contains("builtin_mic_volume"));

        SystemProperties.set("audio.microphones.configurable", "true");
        SystemProperties.set("audio.microphones", "unavailable");
        SystemProperties.set("audio.subwoofer", "default_off");
        // With no microphones and an optional subwoofer the list is indices 0 to 6: every
        // microphone field is gone and both subwoofer fields are back.
        assertEquals(ALL_FIELDS.subList(0, 7), freshIds());
    }

    /** Each field and the audio property it keeps: six numbers, then the toggles. */
    private static final String[][] PROPERTIES = {{"volume", "AUDIO_VOLUME"}, {"balance", "AUDIO_BALANCE"},
            {"bass", "AUDIO_BASS"}, {"treble", "AUDIO_TREBLE"}, {"builtin_mic_volume", "AUDIO_INTERNAL_MICROPHONES_VOLUME"},
            {"builtin_subwoofer_output_profile", "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE"},
            {"builtin_speaker", "AUDIO_INTERNAL_SPEAKERS_ENABLED"}, {"builtin_subwoofer_enable", "AUDIO_INTERNAL_SUBWOOFER_ENABLED"},
            {"builtin_mic_enable", "AUDIO_INTERNAL_MICROPHONES_ENABLED"},
            {"builtin_mic_noise_suppress", "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION"},
            {"builtin_mic_echo_cancellation", "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION"},
            {"builtin_mic_non_linear_processing", "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING"},
            {"builtin_mic_automatic_gain_control", "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN"}};

    @Test
    public void readsEachField() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            // The six numeric keys get 10 to 15 and the toggles 0; for example bass at index 2
            // stores 12 and reads back as "12", and a stored 0 reads as "false".
            Settings.System.putInt(resolver(), PROPERTIES[i][1], i < 6 ? 10 + i : 0);
        }
        for (int i = 0; i < PROPERTIES.length; i++) {
            assertEquals(PROPERTIES[i][0], i < 6 ? String.valueOf(10 + i) : "false", value(AUDIO, PROPERTIES[i][0]));
        }
    }

    @Test
    public void writesEachField() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            // Numbers are written as Long and toggles as Boolean, as a client would send them;
            // false is stored as 0.
            assertEquals(1, write(AUDIO, PROPERTIES[i][0], i < 6 ? (Object) (20L + i) : (Object) false));
            assertEquals(PROPERTIES[i][0], i < 6 ? 20 + i : 0, stored(PROPERTIES[i][1]));
        }
        // An unknown field is not handled, so update answers 0.
        assertEquals(0, write(AUDIO, "no_such_field", 1L));
    }

    @Test
    public void optionsOfProfileAndSeekbars() {
        SystemProperties.set("audio.level.max", "64");
        SystemProperties.set("audio.microphones.volume.min", "5");
        // The output profile's choices come back in order, with ids 0 to 2.
        assertEquals("[{displayValue=Min, id=0}, {displayValue=Med, id=1}, {displayValue=Max, id=2}]",
                options(AUDIO, "builtin_subwoofer_output_profile"));
        for (String seekbar : new String[] {"volume", "balance", "bass", "treble"}) {
            // Each seekbar offers only a max, taken from audio.level.max.
            assertEquals("[{displayValue=64, id=max}]", options(AUDIO, seekbar));
        }
        // The microphone volume has its min from its own property and a max of 100.
        assertEquals("[{displayValue=5, id=min}, {displayValue=100, id=max}]", options(AUDIO, "builtin_mic_volume"));
    }

    @Test
    public void speakerAndSubwooferFlagsFollowTheAudioState() {
        assertFalse(disabled("builtin_speaker"));

        // External speakers disable the built-in speaker and set its summary, and the volume flags
        // change with them.
        put("AUDIO_EXTERNAL_SPEAKERS_ENABLED", 1);
        assertTrue(disabled("builtin_speaker"));
        assertEquals("Using external speakers", fields(AUDIO).get("builtin_speaker").get("summary"));
        List<String> notified = notified(AUDIO);
        assertTrue(notified.contains("Settings/builtin_speaker/___flags"));
        assertTrue(notified.contains("Settings/builtin_speaker/__summary"));
        assertTrue(notified.contains("Settings/volume/___flags"));

        put("AUDIO_EXTERNAL_SPEAKERS_ENABLED", 0);
        // With the internal speakers off, the built-in speaker is enabled again with an empty
        // summary, while volume and the subwoofer toggle become disabled.
        put("AUDIO_INTERNAL_SPEAKERS_ENABLED", 0);
        assertFalse(disabled("builtin_speaker"));
        assertEquals("", fields(AUDIO).get("builtin_speaker").get("summary"));
        assertTrue(disabled("volume"));
        assertTrue(disabled("builtin_subwoofer_enable"));
        assertTrue(notified(AUDIO).contains("Settings/builtin_speaker"));

        assertFalse(disabled("builtin_subwoofer_output_profile"));
        // Turning off the subwoofer disables its output profile and notifies that field's flags.
        put("AUDIO_INTERNAL_SUBWOOFER_ENABLED", 0);
        assertTrue(disabled("builtin_subwoofer_output_profile"));
        assertTrue(notified(AUDIO).contains("Settings/builtin_subwoofer_output_profile/___flags"));

        put("AUDIO_VOLUME", 7);
        // A raw volume change is reported on the field's value URI.
        assertTrue(notified(AUDIO).contains("Settings/volume"));
    }

    @Test
    public void microphoneFlagsFollowTheAudioState() {
        assertFalse(disabled("builtin_mic_volume"));
        put("AUDIO_INTERNAL_MICROPHONES_ENABLED", 0);
        // Turning microphones off disables all five microphone features, including the volume.
        for (String field : ALL_FIELDS.subList(8, 13)) {
            assertTrue(field, disabled(field));
        }
        put("AUDIO_INTERNAL_MICROPHONES_ENABLED", 1);
        // Automatic gain disables only the manual microphone volume; the other four features stay
        // enabled.
        put("AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", 1);
        assertTrue(disabled("builtin_mic_volume"));
        for (String field : ALL_FIELDS.subList(8, 12)) {
            assertFalse(field, disabled(field));
        }
    }

    @Test
    public void frozenControlsDisableEveryField() {
        put("AUDIO_INTERNAL_SPEAKERS_ENABLED", 0);
        // The field list is read once with the speakers off, before the freeze is applied.
        fields(AUDIO);
        put("AUDIO_FREEZE_CONTROLS", 1);
        for (String field : ALL_FIELDS) {
            assertTrue(field, disabled(field));
        }
        put("AUDIO_FREEZE_CONTROLS", 0);
        // After unfreezing, balance is enabled again but volume stays disabled, because the
        // internal speakers are still off.
        assertFalse(disabled("balance"));
        assertTrue(disabled("volume"));
    }

    @Test
    public void anotherUsersFieldsGoToTheDefaultUser() {
        List<Uri> answered = Providers.hostDefaultUser(AUDIO);
        Settings.System.putInt(resolver(), "AUDIO_BASS", 31);
        assertEquals("31", value(AUDIO, "bass"));
        assertTrue(answered.isEmpty());

        ShadowProcess.setUid(Providers.OTHER_USER_UID);
        // Once the process runs as another user, reads and writes of bass and treble travel to the
        // default user's URIs in call order.
        assertEquals("31", value(AUDIO, "bass"));
        assertEquals(1, write(AUDIO, "treble", 44L));
        assertEquals(44, stored("AUDIO_TREBLE"));
        assertEquals("[content://0@" + AUDIO + "/Settings/bass, content://0@" + AUDIO + "/Settings/treble]",
                answered.toString());
    }
}
