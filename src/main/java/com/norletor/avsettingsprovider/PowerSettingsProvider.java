/*
 * Exposes eco-design power settings (screen-off and energy-saver timers, standby mode, external
 * inputs, wake on source) as fields stored in Android system settings. Unset values get defaults
 * derived from the country code or the hardware. On platform 811, onCreate scans the system
 * settings file to detect whether this package once wrote inactivity_timeout; if it did, the timer
 * defaults are derived from that old timeout rounded up to an allowed timer value. Writing either
 * timer enforces that a nonzero screen-off timer never exceeds a nonzero energy-saver timer,
 * adjusting the other timer and notifying about the change.
 */
package com.norletor.avsettingsprovider;

import android.os.SMARTBuild;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.EcoDesignSettings;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PowerSettingsProvider extends BaseSMARTSettingProvider {

	private static final String TAG = "PowerSettingsProvider";

	/**
	 * Set only by the scan in onCreate and never cleared; when true, the timer defaults come from
	 * the old inactivity timeout instead of the country defaults.
	 */
	private boolean mHasInactivityTimeOutBeenSetByUser = false;

	public PowerSettingsProvider() {
		super(R.string.display_name_power_section);
	}

	/**
	 * Reads the wake-on-source capability from hardware, treating it as unavailable when only the
	 * legacy fallback applies.
	 */
	private Hardware.Status hardwareGetWakeOnSourceStatus() {
		return Hardware.statusValue("video.inputs.wakeonsource",
				Legacy.fallback("unavailable"));
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		this.setIconResource(R.drawable.ic_power);


		this
				.addField(FieldInfo.Type.Choice, "eco_screen_off_timeout", R.string.power_settings_empty,
						R.string.power_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Choice, "eco_energy_saver_timeout", R.string.power_settings_empty,
						R.string.power_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Number, "eco_standby_mode", R.string.power_settings_empty,
						R.string.power_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		// The only field with its own title and section resources rather than the empty
		// placeholder.
		this
				.addField(FieldInfo.Type.Choice, "eco_external_inputs", R.string.eco_external_inputs,
						R.string.power_external_inputs_section)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Choice,
						"wake_on_source_status", R.string.power_settings_empty,
						R.string.power_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);
		// The scan runs only on platform 811; elsewhere the flag stays false and defaults are
		// country based.
		if (SMARTBuild.MODEL.isPlatform811()) {
			findOutIfInactivityTimeoutHasBeenSetByUser();
		}
		return true;
	}

	@Override
	public Object getFieldValue(String field) {
		Object value = null;

		if (!SettingsProviderUtils.isDefaultUser()) {
			value = readFieldFromDefaultUser(field);
			Log.d(TAG, "getFieldValue from default user,  key: " + field + ", value: "
					+ value);
			return value;
		}
		if ("eco_screen_off_timeout".equals(field)) {
			value = getIntOption("eco_screen_off_timeout",getScreenOffDefaultValue());
		} else if ("eco_energy_saver_timeout".equals(field)) {
			value = getIntOption("eco_energy_saver_timeout",getEnergySaverDefaultValue());
		} else if ("eco_standby_mode".equals(field)) {
			// Defaults to 1 when the country's standby default is power save, otherwise 0.
			value = getIntOption("eco_standby_mode",(EcoDesignSettings.isStandByDefaultSetToPowerSaveWithCountryOf(EcoDesignSettings.getCountryCode()))?1:0);
		}else if ("eco_external_inputs".equals(field)) {
			value = getIntOption("eco_external_inputs",0);
		}else if ("wake_on_source_status".equals(field)) {
			// The default is 1 when wake-on-source is on by default in hardware, else 0.
			value = getIntOption("wos_enable_status",hardwareGetWakeOnSourceStatus().isDefaultOn() ? 1 : 0);
		}

		Log.d(TAG, "getFieldValue key: " + field + ", value: " + value);

		return value;
	}

	@Override
	public boolean setFieldValue(String field, Object value) {

		if (!SettingsProviderUtils.isDefaultUser()) {
			setFieldForDefaultUser(field, value);
		}
		setField(field, value);
		return false;
	}

	/**
	 * Stops at the first line mentioning inactivity_timeout and sets the flag only if that same
	 * line also names this package. If the file cannot be opened or read, the error is logged and
	 * the flag stays false.
	 */
	private void findOutIfInactivityTimeoutHasBeenSetByUser() {

		BufferedReader bfr = null;
		String tempLine = null;
		try {
			bfr = new BufferedReader(new FileReader("/data/system/users/0/settings_system.xml"));
			while ((tempLine = bfr.readLine()) != null) {
				if (tempLine.contains("inactivity_timeout")) {
					if (tempLine.contains("com.norletor.avsettingsprovider")) {
						mHasInactivityTimeOutBeenSetByUser = true;
						Log.i(TAG, "mHasInactivityTimeOutBeenSetByUser=" + mHasInactivityTimeOutBeenSetByUser);
					}
					Log.d(TAG, "settings_system.xml: " + tempLine);
					break;
				}
			}
		} catch (IOException ex) {
			Log.e(TAG, ex.toString());
		}

		// Closing happens outside the try so that it still runs after a read error; if opening
		// failed, bfr is null and nothing is closed.
		if (bfr != null) {
			try {
				bfr.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private int getScreenOffDefaultValue() {
		int defaultValue = EcoDesignSettings.getScreenOffTimeoutDefaultValueWithCountryOf(EcoDesignSettings.getCountryCode());
		try {
			// Read without a default so that a missing setting throws and the country default is
			// kept. The read runs even when the flag is false.
			int oldInactivityTimeoutSettings = Settings.System.getInt(getContext().getContentResolver(), "inactivity_timeout");

			if (mHasInactivityTimeOutBeenSetByUser) {
				Log.i(TAG,"Screen off timer default value will be derived from old INACTIVITY_TIMEOUT (min): "+oldInactivityTimeoutSettings/60);
				// For example, a stored 900 seconds becomes a screen-off default of 1800.
				defaultValue = getNearestValue(oldInactivityTimeoutSettings);
			}
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG,"inactivity_timeout settings should always exist.");
		}
		return defaultValue;
	}

	private int getEnergySaverDefaultValue() {
		int defaultValue = EcoDesignSettings.getEnergySaverTimeoutDefaultValueWithCountryOf(EcoDesignSettings.getCountryCode());
		try {
			// Doubles the old timeout, so a stored 900 seconds becomes 1800, which is kept as an
			// exact match.
			int oldInactivityTimeoutValues = Settings.System.getInt(getContext().getContentResolver(), "inactivity_timeout")*2;

			if (mHasInactivityTimeOutBeenSetByUser) {
				Log.i(TAG,"Energy saving timer default value will be derived from old INACTIVITY_TIMEOUT x 2 (min): "+oldInactivityTimeoutValues/60);
				defaultValue = getNearestValue(oldInactivityTimeoutValues);
			}
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG,"inactivity_timeout settings should always exist.");
		}
		return defaultValue;
	}

	/**
	 * Rounds up to the next listed value in seconds, e.g. 900 becomes 1800, 100 becomes 300 and
	 * 28800 becomes 36000. Exact matches are kept. Anything above 36000 yields 0.
	 */
	private int getNearestValue(int oldvalue) {
		int[] ecodesignTimerAvailableValues = { 0, 60, 300, 1800, 3600, 5400, 7200, 18000, 36000 };
		// lastHigher holds the first listed value above oldvalue; meeting a second value above
		// confirms it as the result.
		int lastHigher = 0;
		int nearestValue = 0;

		for (int avtime : ecodesignTimerAvailableValues) {
			if (oldvalue == avtime) {
				nearestValue = avtime;
				break;
			}
			if (oldvalue < avtime) {
				if (oldvalue < lastHigher) {
					nearestValue = lastHigher;
					break;
				} else {
					lastHigher = avtime;
				}
			}
		}
		// The last listed value above oldvalue has no later entry to confirm it in the loop.
		if (nearestValue == 0) {
			nearestValue = lastHigher;
		}
		Log.i(TAG, "getNearestValue: old timer value (min)=" + oldvalue / 60 + ", nearest value(min)=" + nearestValue / 60);
		return nearestValue;
	}

	private void setField(String key, Object value) {
		if ("eco_screen_off_timeout".equals(key)) {
			setIntOption("eco_screen_off_timeout", (int) value);
			setOtherTimerSettingIfRuleIsBroken(key, value);
		} else if ("eco_energy_saver_timeout".equals(key)) {
			setIntOption("eco_energy_saver_timeout", (int) value);
			setOtherTimerSettingIfRuleIsBroken(key, value);
		} else if ("eco_standby_mode".equals(key)) {
			// Standby value 1 turns wol_enable_status off; any other value turns it on.
			int state = (int) value;

			setIntOption("eco_standby_mode", state);
			setIntOption("wol_enable_status",
					state == 1 ? 0 : 1);
		} else if ("eco_external_inputs".equals(key)) {
			setIntOption("eco_external_inputs", (int) value);
		} else if ("wake_on_source_status".equals(key)) {
			setIntOption("wos_enable_status",
					(int) value);
		}

		Log.d(TAG, "setField key: " + key + ", value: " + value);
	}

	private void setIntOption(String key, int val) {
		Settings.System.putInt(getContext().getContentResolver(), key, val);
	}

	private int getIntOption(String key, int defaultValue) {
		return Settings.System.getInt(getContext().getContentResolver(), key, defaultValue);
	}

	private void setOtherTimerSettingIfRuleIsBroken(String timerToSetting, Object value) {

		if ("eco_screen_off_timeout".equals(timerToSetting)) {
			int energySaverTimerValue = getIntOption("eco_energy_saver_timeout",getEnergySaverDefaultValue());

			// Raising screen-off above energy saver pushes energy saver up to match, so 3600
			// against 1800 sets energy saver to 3600. A 0 on either side is exempt. The else
			// branch writes back the current or default value, which persists a default that was
			// never stored.
			if (((int) value > energySaverTimerValue) && ((int) value != 0) && (energySaverTimerValue != 0)) {
				setIntOption("eco_energy_saver_timeout", (int) value);
				notifyFieldChanged("eco_energy_saver_timeout", VariableFieldAttr.Value);
			} else {
				setIntOption("eco_energy_saver_timeout",energySaverTimerValue);
			}
		}
		if ("eco_energy_saver_timeout".equals(timerToSetting)) {
			int displayOffTimerValue = getIntOption("eco_screen_off_timeout",getScreenOffDefaultValue());

			// Mirror rule: lowering energy saver below screen-off pulls screen-off down to match,
			// again exempting 0 on either side.
			if (((int) value < displayOffTimerValue) && ((int) value != 0) && (displayOffTimerValue != 0)) {
				setIntOption("eco_screen_off_timeout", (int) value);
				notifyFieldChanged("eco_screen_off_timeout", VariableFieldAttr.Value);
			} else {
				setIntOption("eco_screen_off_timeout",displayOffTimerValue);
			}
		}
	}

	@Override
	protected boolean isDisabledSection() {
		// The section is disabled when the current country has no eco power settings.
		return !EcoDesignSettings.hasEcoPowerSettings(EcoDesignSettings.getCountryCode());
	}
	
	@Override
	protected int getPriorityInCategory() {
		return 95;
	}

	@Override
	protected String getCategoryID() {
		return "system";
	}

	@Override
	protected String getDisplayFragment() {
		return "power";
	}
}
