package com.norletor.avsettingsprovider;

import static com.norletor.avsettingsprovider.Providers.AUDIO;
import static com.norletor.avsettingsprovider.Providers.fields;
import static com.norletor.avsettingsprovider.Providers.freshFields;
import static com.norletor.avsettingsprovider.Providers.resolver;
import static com.norletor.avsettingsprovider.Providers.rows;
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

import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingProviderTest {

    private static final List<String> ALL_FIELDS = Arrays.asList("volume", "builtin_speaker", "balance", "bass",
            "treble", "builtin_subwoofer_enable", "builtin_subwoofer_output_profile", "builtin_mic_enable",
            "builtin_mic_noise_suppress", "builtin_mic_echo_cancellation", "builtin_mic_non_linear_processing",
            "builtin_mic_automatic_gain_control", "builtin_mic_volume");

    private static List<String> freshIds() {
        return new ArrayList<>(freshFields(AUDIO).keySet());
    }

    private static void put(String property, int value) {
        Settings.System.putInt(resolver(), property, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int stored(String property) {
        return Settings.System.getInt(resolver(), property, -1);
    }

    private static boolean disabled(String field) {
        return (Integer.parseInt(fields(AUDIO).get(field).get("flags")) & 1) != 0;
    }

    @Test
    public void fieldsFollowTheHardware() {
        assertEquals(ALL_FIELDS, freshIds());

        SystemProperties.set("audio.subwoofer", "unavailable");
        SystemProperties.set("audio.microphones.feature.echo_cancellation", "false");
        List<String> ids = freshIds();
        assertFalse(ids.contains("builtin_subwoofer_enable"));
        assertFalse(ids.contains("builtin_subwoofer_output_profile"));
        assertFalse(ids.contains("builtin_mic_echo_cancellation"));
        assertTrue(ids.contains("builtin_mic_noise_suppress"));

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
        assertEquals(ALL_FIELDS.subList(0, 7), freshIds());
    }

    @Test
    public void readsEachField() {
        String[][] stored = {{"AUDIO_VOLUME", "11", "volume"}, {"AUDIO_BALANCE", "12", "balance"},
                {"AUDIO_BASS", "13", "bass"}, {"AUDIO_TREBLE", "14", "treble"},
                {"AUDIO_INTERNAL_MICROPHONES_VOLUME", "15", "builtin_mic_volume"},
                {"AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE", "2", "builtin_subwoofer_output_profile"},
                {"AUDIO_INTERNAL_SPEAKERS_ENABLED", "0", "builtin_speaker"},
                {"AUDIO_INTERNAL_SUBWOOFER_ENABLED", "0", "builtin_subwoofer_enable"},
                {"AUDIO_INTERNAL_MICROPHONES_ENABLED", "0", "builtin_mic_enable"},
                {"AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION", "0", "builtin_mic_noise_suppress"},
                {"AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION", "0", "builtin_mic_echo_cancellation"},
                {"AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING", "0", "builtin_mic_non_linear_processing"},
                {"AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", "1", "builtin_mic_automatic_gain_control"}};
        for (String[] entry : stored) {
            Settings.System.putInt(resolver(), entry[0], Integer.parseInt(entry[1]));
        }
        for (String[] entry : stored) {
            String expected = entry[1].length() > 1 || entry[2].contains("profile") ? entry[1] : String.valueOf(entry[1].equals("1"));
            assertEquals(entry[2], expected, value(AUDIO, entry[2]));
        }
    }

    @Test
    public void writesEachField() {
        String[][] written = {{"volume", "AUDIO_VOLUME"}, {"balance", "AUDIO_BALANCE"}, {"bass", "AUDIO_BASS"},
                {"treble", "AUDIO_TREBLE"}, {"builtin_mic_volume", "AUDIO_INTERNAL_MICROPHONES_VOLUME"},
                {"builtin_subwoofer_output_profile", "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE"}};
        long level = 20;
        for (String[] entry : written) {
            assertEquals(1, write(AUDIO, entry[0], level));
            assertEquals(entry[0], level++, stored(entry[1]));
        }
        String[][] toggles = {{"builtin_speaker", "AUDIO_INTERNAL_SPEAKERS_ENABLED"},
                {"builtin_subwoofer_enable", "AUDIO_INTERNAL_SUBWOOFER_ENABLED"},
                {"builtin_mic_enable", "AUDIO_INTERNAL_MICROPHONES_ENABLED"},
                {"builtin_mic_noise_suppress", "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION"},
                {"builtin_mic_echo_cancellation", "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION"},
                {"builtin_mic_non_linear_processing", "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING"},
                {"builtin_mic_automatic_gain_control", "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN"}};
        for (String[] entry : toggles) {
            assertEquals(1, write(AUDIO, entry[0], false));
            assertEquals(entry[0], 0, stored(entry[1]));
        }
        assertEquals(0, write(AUDIO, "no_such_field", 1L));
    }

    @Test
    public void optionsOfProfileAndSeekbars() {
        SystemProperties.set("audio.level.max", "64");
        SystemProperties.set("audio.microphones.volume.min", "5");
        Uri base = Providers.base(AUDIO);
        List<Map<String, String>> profile = rows(SettingsProviderContract.fieldOptionsUri(base, null, "builtin_subwoofer_output_profile"), null);
        assertEquals(3, profile.size());
        String[] names = {"Min", "Med", "Max"};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i), profile.get(i).get("id"));
            assertEquals(names[i], profile.get(i).get("displayValue"));
        }
        for (String seekbar : new String[] {"volume", "balance", "bass", "treble"}) {
            List<Map<String, String>> options = rows(SettingsProviderContract.fieldOptionsUri(base, null, seekbar), null);
            assertEquals("max", options.get(0).get("id"));
            assertEquals("64", options.get(0).get("displayValue"));
        }
        List<Map<String, String>> mic = rows(SettingsProviderContract.fieldOptionsUri(base, null, "builtin_mic_volume"), null);
        assertEquals("min=5 max=100", mic.get(0).get("id") + "=" + mic.get(0).get("displayValue") + " "
                + mic.get(1).get("id") + "=" + mic.get(1).get("displayValue"));
    }

    @Test
    public void speakerAndSubwooferFlagsFollowTheAudioState() {
        assertFalse(disabled("builtin_speaker"));
        ShadowContentResolver resolver = shadowOf(resolver());

        put("AUDIO_EXTERNAL_SPEAKERS_ENABLED", 1);
        assertTrue(disabled("builtin_speaker"));
        assertEquals("Using external speakers", fields(AUDIO).get("builtin_speaker").get("summary"));
        List<String> notified = notified(resolver);
        assertTrue(notified.contains("Settings/builtin_speaker/___flags"));
        assertTrue(notified.contains("Settings/builtin_speaker/__summary"));
        assertTrue(notified.contains("Settings/volume/___flags"));

        put("AUDIO_EXTERNAL_SPEAKERS_ENABLED", 0);
        put("AUDIO_INTERNAL_SPEAKERS_ENABLED", 0);
        assertFalse(disabled("builtin_speaker"));
        assertEquals("", fields(AUDIO).get("builtin_speaker").get("summary"));
        assertTrue(disabled("volume"));
        assertTrue(disabled("builtin_subwoofer_enable"));
        assertTrue(notified(resolver).contains("Settings/builtin_speaker"));

        assertFalse(disabled("builtin_subwoofer_output_profile"));
        put("AUDIO_INTERNAL_SUBWOOFER_ENABLED", 0);
        assertTrue(disabled("builtin_subwoofer_output_profile"));
        assertTrue(notified(resolver).contains("Settings/builtin_subwoofer_output_profile/___flags"));

        put("AUDIO_VOLUME", 7);
        assertTrue(notified(resolver).contains("Settings/volume"));
    }

    @Test
    public void microphoneFlagsFollowTheAudioState() {
        assertFalse(disabled("builtin_mic_volume"));
        put("AUDIO_INTERNAL_MICROPHONES_ENABLED", 0);
        for (String field : ALL_FIELDS.subList(8, 13)) {
            assertTrue(field, disabled(field));
        }
        put("AUDIO_INTERNAL_MICROPHONES_ENABLED", 1);
        put("AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", 1);
        assertTrue(disabled("builtin_mic_volume"));
        for (String field : ALL_FIELDS.subList(8, 12)) {
            assertFalse(field, disabled(field));
        }
    }

    @Test
    public void frozenControlsDisableEveryField() {
        put("AUDIO_INTERNAL_SPEAKERS_ENABLED", 0);
        fields(AUDIO);
        put("AUDIO_FREEZE_CONTROLS", 1);
        for (String field : ALL_FIELDS) {
            assertTrue(field, disabled(field));
        }
        put("AUDIO_FREEZE_CONTROLS", 0);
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
        assertEquals("31", value(AUDIO, "bass"));
        assertEquals(1, write(AUDIO, "treble", 44L));
        assertEquals(44, stored("AUDIO_TREBLE"));
        assertEquals("[content://0@" + AUDIO + "/Settings/bass, content://0@" + AUDIO + "/Settings/treble]",
                answered.toString());
    }

    private static List<String> notified(ShadowContentResolver resolver) {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : resolver.getNotifiedUris()) {
            paths.add(notified.uri.getEncodedPath().substring(1));
        }
        return paths;
    }
}
