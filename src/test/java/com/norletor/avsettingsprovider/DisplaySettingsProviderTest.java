/*
 * Checks the display settings provider under Robolectric: its provider info row and flags by board
 * model and panel property, which fields each model has, where values are read from, and which
 * keys and properties each write sets. The last test checks that another user's reads and writes
 * go to the default user. Tests change the static board model, so it is saved per instance and
 * restored after each test.
 */
package com.norletor.avsettingsprovider;

import static com.norletor.avsettingsprovider.Providers.DISPLAY;
import static com.norletor.avsettingsprovider.Providers.info;
import static com.norletor.avsettingsprovider.Providers.resolver;
import static com.norletor.avsettingsprovider.Providers.value;
import static com.norletor.avsettingsprovider.Providers.write;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;

import com.norletor.commonframework.ModelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsProviderTest {

    /**
     * The board model when the test instance is created, put back afterwards so later tests see
     * the default model.
     */
    private final ModelType model = SMARTBuild.MODEL;

    @After
    public void restoreBoard() {
        SMARTBuild.MODEL = model;
    }

    private static int stored(String key) {
        return Settings.System.getInt(resolver(), key, -1);
    }

    @Test
    public void providerInfoRow() {
        Map<String, String> info = info(DISPLAY);
        // The info row's values in column order; the authority comes first.
        assertEquals("[" + DISPLAY + ", Display, system, null, 100, null, com.norletor.avsettingsprovider:ic_display, 0, display, 2]",
                info.values().toString());

        SMARTBuild.MODEL = ModelType.iQV900;
        // The iQV900 board reports 2, the ProviderContract Disabled bit.
        assertEquals("2", info(DISPLAY).get("ProviderFlags"));
        SystemProperties.set("panel.bsq", "true");
        // With panel.bsq set, the same board reports no flags.
        assertEquals("0", info(DISPLAY).get("ProviderFlags"));
    }

    @Test
    public void fieldsFollowTheBoardModel() {
        List<String> scaler = Arrays.asList("screen_brightness", "screen_contrast", "proximity_to_on", "hdmi_output_res",
                "auto_brightness", "inactivity_timeout", "auto_switch_to_input_lobby", "hdmi_cec_status",
                "hdmi1_input_format", "hdmi2_input_format", "hdmi3_input_format");
        List<String> iQV811 = new ArrayList<>(scaler);
        iQV811.add("auto_contrast");
        // The default board lists the scaler fields plus auto_contrast, the iQV860 drops
        // auto_contrast, and the iQV900 keeps only the first four.
        assertEquals(iQV811, new ArrayList<>(Providers.freshFields(DISPLAY).keySet()));
        SMARTBuild.MODEL = ModelType.iQV860;
        assertEquals(scaler, new ArrayList<>(Providers.freshFields(DISPLAY).keySet()));
        SMARTBuild.MODEL = ModelType.iQV900;
        assertEquals(scaler.subList(0, 4), new ArrayList<>(Providers.freshFields(DISPLAY).keySet()));
    }

    @Test
    public void readsStoredKeysPropertiesAndDefaults() {
        // Values before anything is stored show each field's default.
        assertEquals("false", value(DISPLAY, "auto_brightness"));
        assertEquals("true", value(DISPLAY, "auto_contrast"));
        assertEquals("true", value(DISPLAY, "auto_switch_to_input_lobby"));
        assertEquals("false", value(DISPLAY, "hdmi_cec_status"));
        assertEquals("0", value(DISPLAY, "hdmi1_input_format"));

        SystemProperties.set("video.inputs.hdmiformat.default", "2");
        SystemProperties.set("video.inputs.cec.default", "true");
        Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver(), "hdmi_output", 3);
        Settings.System.putInt(resolver(), "inactivity_timeout", 600);
        // The hdmi format default comes from its property, and the cec default from its own.
        assertEquals("2", value(DISPLAY, "hdmi3_input_format"));
        assertEquals("true", value(DISPLAY, "hdmi_cec_status"));
        assertEquals("true", value(DISPLAY, "auto_brightness"));
        assertEquals("3", value(DISPLAY, "hdmi_output_res"));
        assertEquals("600", value(DISPLAY, "inactivity_timeout"));
        SystemProperties.set("persist.smart.proximity_timeout", "900");
        // The proximity property takes precedence over the stored inactivity timeout, 900 over
        // 600.
        assertEquals("900", value(DISPLAY, "inactivity_timeout"));
    }

    @Test
    public void writesEachFieldToItsKey() {
        int level = 10;
        for (String field : new String[] {"screen_brightness", "screen_contrast", "proximity_to_on",
                "hdmi1_input_format", "hdmi2_input_format", "hdmi3_input_format"}) {
            // The six numeric fields are stored under keys equal to their ids, with values 10 to
            // 15 in this order.
            write(DISPLAY, field, level);
            assertEquals(field, level++, stored(field));
        }
        write(DISPLAY, "auto_brightness", true);
        write(DISPLAY, "auto_contrast", false);
        write(DISPLAY, "inactivity_timeout", 300);
        write(DISPLAY, "auto_switch_to_input_lobby", false);
        write(DISPLAY, "hdmi_output_res", 2);
        write(DISPLAY, "hdmi_cec_status", true);
        // auto_brightness true is stored as the system brightness mode 1.
        assertEquals(1, stored(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, stored("auto_contrast"));
        assertEquals(300, stored("inactivity_timeout"));
        // The inactivity timeout is written both as a setting and as the proximity property.
        assertEquals("300", SystemProperties.get("persist.smart.proximity_timeout"));
        assertEquals("false", SystemProperties.get("persist.input.returntoinputlobby"));
        assertEquals(2, stored("hdmi_output"));
        // The resolution index 2 is also written out as a resolution property.
        assertEquals("RES_1080P", SystemProperties.get("hdmi.output.resolution"));
        assertEquals("true", SystemProperties.get("persist.hdmi.cec.status"));
        // Enabling cec sets its property and the global hdmi control flag.
        assertEquals(1, Settings.Global.getInt(resolver(), "hdmi_control_enabled", -1));
    }

    @Test
    public void anotherUsersReadAndWriteGoToTheDefaultUser() {
        List<Uri> answered = Providers.hostDefaultUser(DISPLAY);
        Settings.System.putInt(resolver(), "screen_contrast", 77);
        ShadowProcess.setUid(Providers.OTHER_USER_UID);
        // Running as another user, the read reaches the default user's value of 77.
        assertEquals("77", value(DISPLAY, "screen_contrast"));
        write(DISPLAY, "proximity_to_on", 5);
        assertEquals(5, stored("proximity_to_on"));
        assertEquals("[content://0@" + DISPLAY + "/Settings/screen_contrast, content://0@" + DISPLAY
                + "/Settings/proximity_to_on]", answered.toString());
    }
}
