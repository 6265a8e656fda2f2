/*
 * Checks the power settings provider under Robolectric: its provider info and country-dependent
 * flags, the timer defaults by country and hardware, and the rule that the screen-off timer never
 * exceeds the energy-saver timer. It also checks which keys the standby, input and wake-on-source
 * writes set, and that another user's write goes to the default user. Reads go through the
 * provider, so each value shows the defaults, stored keys and properties set earlier in the same
 * test.
 */
package com.norletor.avsettingsprovider;

import static com.norletor.avsettingsprovider.Providers.POWER;
import static com.norletor.avsettingsprovider.Providers.info;
import static com.norletor.avsettingsprovider.Providers.notified;
import static com.norletor.avsettingsprovider.Providers.resolver;
import static com.norletor.avsettingsprovider.Providers.value;
import static com.norletor.avsettingsprovider.Providers.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerSettingsProviderTest {

    private static final String SCREEN_OFF = "eco_screen_off_timeout";
    private static final String ENERGY_SAVER = "eco_energy_saver_timeout";

    private static int stored(String key) {
        return Settings.System.getInt(resolver(), key, -1);
    }

    private static String timers() {
        // Both timers as "screenOff/energySaver", for example "3600/7200".
        return value(POWER, SCREEN_OFF) + "/" + value(POWER, ENERGY_SAVER);
    }

    @Test
    public void providerInfoRow() {
        assertEquals("[" + POWER + ", Power, system, null, 95, null, com.norletor.avsettingsprovider:ic_power, 0, power, 1]",
                info(POWER).values().toString());
        SystemProperties.set("persist.sys.country", "CN");
        // Country CN reports 2, the ProviderContract Disabled bit.
        assertEquals("2", info(POWER).get("ProviderFlags"));
    }

    @Test
    public void readsWithCountryAndHardwareDefaults() throws Exception {
        Settings.System.putInt(resolver(), "inactivity_timeout", 900);
        // A stored inactivity timeout alone does not change the timers; with no country the
        // defaults are 3600 and 7200.
        assertEquals("3600/7200", timers());
        assertEquals("0", value(POWER, "eco_standby_mode"));
        assertEquals("0", value(POWER, "eco_external_inputs"));
        assertEquals("0", value(POWER, "wake_on_source_status"));

        SystemProperties.set("persist.sys.country", "DE");
        SystemProperties.set("video.inputs.wakeonsource", "default_on");
        // Country DE halves both defaults, and wake on source follows its hardware default_on.
        assertEquals("1800/3600", timers());
        assertEquals("1", value(POWER, "eco_standby_mode"));
        assertEquals("1", value(POWER, "wake_on_source_status"));

        Settings.System.putInt(resolver(), SCREEN_OFF, 60);
        Settings.System.putInt(resolver(), "wos_enable_status", 0);
        Settings.System.putInt(resolver(), "eco_external_inputs", 2);
        // A stored screen-off value replaces only its own default; energy saver stays 3600.
        assertEquals("60/3600", timers());
        assertEquals("0", value(POWER, "wake_on_source_status"));
        assertEquals("2", value(POWER, "eco_external_inputs"));

        // A legacy timeout the user set: energy saver rounds twice it up to the next timer value.
        Field legacy = PowerSettingsProvider.class.getDeclaredField("mHasInactivityTimeOutBeenSetByUser");
        legacy.setAccessible(true);
        // The private field is set on the provider instance registered for the power authority.
        legacy.set(ShadowContentResolver.getProvider(Providers.base(POWER)), true);
        Settings.System.putInt(resolver(), "inactivity_timeout", 14400);
        assertEquals("60/36000", timers());
    }

    @Test
    public void screenOffNeverAboveEnergySaver() {
        write(POWER, ENERGY_SAVER, 3600);
        // Energy saver 3600 equals the default screen-off 3600, so nothing else moves.
        assertEquals("3600/3600", timers());

        write(POWER, SCREEN_OFF, 5400);
        // Screen-off 5400 pushes energy saver up to match, and that field is notified.
        assertEquals("5400/5400", timers());
        assertEquals("[Settings/" + ENERGY_SAVER + "]", notified(POWER).toString());

        write(POWER, ENERGY_SAVER, 1800);
        assertEquals("1800/1800", timers());
        // Lowering energy saver to 1800 pulls screen-off down with it and notifies screen-off, the
        // second notification.
        assertEquals("Settings/" + SCREEN_OFF, notified(POWER).get(1));

        write(POWER, SCREEN_OFF, 0);
        // Zero is not clamped against the other timer: screen-off 0 with energy saver 1800, then 0
        // with 60, then 300 with energy saver 0, all stand as written.
        assertEquals("0/1800", timers());
        write(POWER, ENERGY_SAVER, 60);
        assertEquals("0/60", timers());
        write(POWER, ENERGY_SAVER, 0);
        write(POWER, SCREEN_OFF, 300);
        assertEquals("300/0", timers());
        // The writes involving zero add no notifications.
        assertEquals(2, notified(POWER).size());
    }

    @Test
    public void writesStandbyInputsAndWakeOnSource() {
        write(POWER, "eco_standby_mode", 1);
        assertEquals(1, stored("eco_standby_mode"));
        // Standby mode 1 clears the wake-on-LAN key, and standby mode 0 sets it back to 1.
        assertEquals(0, stored("wol_enable_status"));
        write(POWER, "eco_standby_mode", 0);
        assertEquals(1, stored("wol_enable_status"));
        write(POWER, "eco_external_inputs", 1);
        write(POWER, "wake_on_source_status", 1);
        assertEquals(1, stored("eco_external_inputs"));
        assertEquals(1, stored("wos_enable_status"));
    }

    @Test
    public void anotherUsersWriteGoesToTheDefaultUser() {
        List<Uri> answered = Providers.hostDefaultUser(POWER);
        ShadowProcess.setUid(Providers.OTHER_USER_UID);
        write(POWER, "eco_external_inputs", 3);
        assertEquals(3, stored("eco_external_inputs"));
        // The write reaches the default user's URI for the field and lands in its stored key.
        assertTrue(answered.toString(), answered.contains(Uri.parse("content://0@" + POWER + "/Settings/eco_external_inputs")));
    }
}
