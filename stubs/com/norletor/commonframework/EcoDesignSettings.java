/*
 * Stand-in for the board framework's eco-design rules, which can't be had here: a small table of
 * countries with eco power settings, their screen-off and energy-saver default timeouts (seconds)
 * and whether standby defaults to power save. The country comes from the system property
 * persist.sys.country (US when unset); a country not in the table has no eco power settings.
 */
package com.norletor.commonframework;

import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;

public final class EcoDesignSettings {

    /** Per country: screen-off timeout, energy-saver timeout, standby power save (1) or not (0). */
    private static final Map<String, int[]> RULES = new HashMap<>();

    static {
        for (String country : new String[] {"DE", "FR", "GB", "IT", "ES", "NL"}) {
            RULES.put(country, new int[] {1800, 3600, 1});
        }
        RULES.put("US", new int[] {3600, 7200, 0});
        RULES.put("CA", new int[] {3600, 7200, 0});
    }

    private EcoDesignSettings() {
    }

    public static String getCountryCode() {
        return SystemProperties.get("persist.sys.country", "US");
    }

    public static boolean hasEcoPowerSettings(String countryCode) {
        return RULES.containsKey(countryCode);
    }

    public static int getScreenOffTimeoutDefaultValueWithCountryOf(String countryCode) {
        return rule(countryCode)[0];
    }

    public static int getEnergySaverTimeoutDefaultValueWithCountryOf(String countryCode) {
        return rule(countryCode)[1];
    }

    public static boolean isStandByDefaultSetToPowerSaveWithCountryOf(String countryCode) {
        return rule(countryCode)[2] == 1;
    }

    /** A country without eco power settings never times out and stays in normal standby. */
    private static int[] rule(String countryCode) {
        int[] rule = RULES.get(countryCode);
        return rule != null ? rule : new int[] {0, 0, 0};
    }
}
