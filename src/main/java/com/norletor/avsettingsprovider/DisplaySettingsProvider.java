/*
 * Exposes display settings as typed fields of a settings section and maps each field key to an
 * Android system setting, a global setting or a persistent system property. onCreate registers the
 * fields, adding some only on scaler boards and one only on the iQV811 model; getFieldValue and
 * setField then dispatch on the same key strings. When the caller is not the default user, reads
 * return the default user's value, while writes go both to the default user's store and to the
 * local store. Several fields are stored under a different key from their name: hdmi_output_res
 * lives in hdmi_output, auto_brightness in the brightness mode, and inactivity_timeout in both a
 * setting and a property.
 */
package com.norletor.avsettingsprovider;

import android.content.ContentValues;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.HdmiOutResolution;
import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTBoardSettings;
import com.norletor.commonframework.SMARTIOControlManager;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

public class DisplaySettingsProvider extends BaseSMARTSettingProvider {

	private static final String TAG = "DisplaySettingsProvider";

	public DisplaySettingsProvider() {
		// Passes the section title resource to the base provider.
		super(R.string.displaysection_displaytitle);
	}

	@Override
	public boolean onCreate() {
		super.onCreate();

		this.setIconResource(R.drawable.ic_display);
		// Marks the whole section Accessible under lockdown; most fields below also carry the same
		// marking individually.
		setProviderLockdownBehavior(LockdownBehavior.Accessible);

		// Each key registered here must also have a branch in getFieldValue and setField; a key
		// without one reads as null, and writing it only logs.
		this
				.addField(FieldInfo.Type.Number, Settings.System.SCREEN_BRIGHTNESS, R.string.display_settings_empty,
						R.string.display_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Number, "screen_contrast", R.string.display_settings_empty,
						R.string.display_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Number, "proximity_to_on", R.string.display_settings_empty,
						R.string.display_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		this
				.addField(FieldInfo.Type.Number, "hdmi_output_res", R.string.display_settings_empty,
						R.string.display_settings_empty)
				.withLockdownBehavior(LockdownBehavior.Accessible);

		// The scaler-board fields below include inactivity_timeout, auto_switch_to_input_lobby and
		// hdmi_cec_status, which get no per-field lockdown behavior, unlike the rest.
		if (SMARTBuild.MODEL.isScalerBoard()) {
			this
					.addField(FieldInfo.Type.Choice, "auto_brightness", R.string.display_settings_empty,
							R.string.display_settings_empty)
					.withLockdownBehavior(LockdownBehavior.Accessible);

			this
					.addField(FieldInfo.Type.Choice, "inactivity_timeout", R.string.display_settings_empty,
							R.string.display_settings_empty);

			this
					.addField(FieldInfo.Type.Choice, "auto_switch_to_input_lobby", R.string.display_settings_empty,
							R.string.display_settings_empty);

			this
					.addField(FieldInfo.Type.Choice, "hdmi_cec_status", R.string.display_settings_empty,
							R.string.display_settings_empty);

			this
					.addField(FieldInfo.Type.Number, "hdmi1_input_format", R.string.display_settings_empty,
					R.string.display_settings_empty)
					.withLockdownBehavior(LockdownBehavior.Accessible);

			this
					.addField(FieldInfo.Type.Number, "hdmi2_input_format", R.string.display_settings_empty,
					R.string.display_settings_empty)
					.withLockdownBehavior(LockdownBehavior.Accessible);

			this
					.addField(FieldInfo.Type.Number, "hdmi3_input_format", R.string.display_settings_empty,
					R.string.display_settings_empty)
					.withLockdownBehavior(LockdownBehavior.Accessible);
		}

		// auto_contrast is registered only on the iQV811 model.
		if (SMARTBuild.MODEL == ModelType.iQV811) {
			this
			.addField(FieldInfo.Type.Choice, "auto_contrast", R.string.display_settings_empty,
					R.string.display_settings_empty)
			.withLockdownBehavior(LockdownBehavior.Accessible);
		}
		return true;
	}

	@Override
	protected boolean isDisabledSection() {
		// The section is disabled only when the board is neither a scaler board nor a Bsq panel;
		// either one alone enables it.
		return !SMARTBuild.MODEL.isScalerBoard() && !SMARTBoardSettings.isBsqPanelType(getContext());
	}

	@Override
	protected int getPriorityInCategory() {
		return 100;
	}

	@Override
	protected String getCategoryID() {
		return "system";
	}

	@Override
	protected String getDisplayFragment() {
		return "display";
	}

	@Override
	public Object getFieldValue(String field) {
		Object value = null;

		// Non-default users get the default user's value and return early, so the local settings
		// are never consulted for them.
		if (!SettingsProviderUtils.isDefaultUser()) {
			value = readFieldFromDefaultUser(field);
			Log.d(TAG, "getFieldValue from default user,  key: " + field + ", value: "
					+ value);
			return value;
		}

		if (Settings.System.SCREEN_BRIGHTNESS.equals(field)) {
			value = getIntOption(Settings.System.SCREEN_BRIGHTNESS);
		} else if ("screen_contrast".equals(field)) {
			value = getIntOption("screen_contrast");
		}else if ("proximity_to_on".equals(field)) {
			value = getIntOption("proximity_to_on");
		}else if ("auto_brightness".equals(field)) {
			// A missing brightness mode reads as 0 (manual), so auto_brightness is false unless the
			// mode is automatic.
			value = getIntOption(Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}else if ("auto_contrast".equals(field)) {
			// A missing auto_contrast reads as 1, so unlike auto_brightness it is on until
			// explicitly turned off.
			value = getIntOptionWithDefault("auto_contrast", 1) == 1;
		}else if ("inactivity_timeout".equals(field)) {
			value = getInactivityTimeOut();
		}else if ("auto_switch_to_input_lobby".equals(field)) {
			value = isAutoSwitchToInputLobbyEnabled();
		}else if ("hdmi_output_res".equals(field)){
			// Read from the hdmi_output key rather than the field name; a missing value reads as
			// 0.
			value = getIntOption("hdmi_output");
		}else if ("hdmi_cec_status".equals(field)) {
			value = isHdmiCecEnabled();
		}else if ("hdmi1_input_format".equals(field)) {
			// When the per-input format is unset, the hardware default is used, and that in turn
			// falls back to 0.
			value = getIntOptionWithDefault("hdmi1_input_format", Hardware.intValue("video.inputs.hdmiformat.default", Legacy.fallback(0)));
		}else if ("hdmi2_input_format".equals(field)) {
			value = getIntOptionWithDefault("hdmi2_input_format", Hardware.intValue("video.inputs.hdmiformat.default", Legacy.fallback(0)));
		}else if ("hdmi3_input_format".equals(field)) {
			value = getIntOptionWithDefault("hdmi3_input_format", Hardware.intValue("video.inputs.hdmiformat.default", Legacy.fallback(0)));
		}

		// An unrecognized key falls through every branch and is returned as null.
		Log.d(TAG, "getFieldValue key: " + field + ", value: " + value);

		return value;
	}

	@Override
	public boolean setFieldValue(String field, Object value) {

		// For a non-default user the value is written to the default user's store and then also
		// locally, because setField runs in both cases.
		if (!SettingsProviderUtils.isDefaultUser()) {
			setFieldForDefaultUser(field, value);
		}
		setField(field, value);
		// Returns false whatever was written.
		return false;
	}

	private void setField(String key, Object value) {

		if (Settings.System.SCREEN_BRIGHTNESS.equals(key)) {
			// The casts unbox the value, so passing a type other than the one the field uses
			// throws ClassCastException, and null throws NullPointerException.
			setIntOption(Settings.System.SCREEN_BRIGHTNESS, (int) value);
		} else if ("screen_contrast".equals(key)) {
			setIntOption("screen_contrast", (int) value);
		}else if ("proximity_to_on".equals(key)) {
			setIntOption("proximity_to_on", (int) value);
		}else if ("auto_brightness".equals(key)) {
			setIntOption(Settings.System.SCREEN_BRIGHTNESS_MODE, (boolean) value
					? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}else if ("auto_contrast".equals(key)) {
			setIntOption("auto_contrast", (boolean) value ? 1 : 0);
		}else if ("inactivity_timeout".equals(key)) {
			setIntOption("inactivity_timeout", (int) value);
			// Also mirrors the value into the property, because getInactivityTimeOut reads the
			// property first and would otherwise return a stale value.
			SystemProperties.set("persist.smart.proximity_timeout", value.toString());
		}else if ("auto_switch_to_input_lobby".equals(key)) {
			setAutoSwitchToInputLobby((boolean) value);
		}else if ("hdmi_output_res".equals(key)) {
			// Stores the raw number first, then pushes the matching resolution to the HDMI output
			// hardware.
			setIntOption("hdmi_output", (int) value);
			setHdmiOutputResolution((int) value);
		}else if ("hdmi_cec_status".equals(key)) {
			setHdmiCecStatus((boolean) value);
		}else if ("hdmi1_input_format".equals(key)) {
			setIntOption("hdmi1_input_format", (int) value);
		}else if ("hdmi2_input_format".equals(key)) {
			setIntOption("hdmi2_input_format", (int) value);
		}else if ("hdmi3_input_format".equals(key)) {
			setIntOption("hdmi3_input_format", (int) value);
		}
		Log.d(TAG, "setField key: " + key + ", value: " + value);
	}

	private void setHdmiOutputResolution(int val) {
		// Converts the stored number to the resolution enum and applies it through a manager
		// created for each call.
		HdmiOutResolution outputRes = HdmiOutResolution.valueOf(val);
		SMARTIOControlManager ioCtrManager = new SMARTIOControlManager(getContext());
		ioCtrManager.setHdmiOutResolution(outputRes);
	}

	@Override
	protected void executeAction(String action, ContentValues params) {
		Log.d(TAG, "execute action: " + action);
		// so far we have no actions to execute
	}

	private void setIntOption(String key, int val) {
		Settings.System.putInt(getContext().getContentResolver(), key, val);
	}

	private int getIntOption(String key) {
		// A missing key reads as 0.
		return Settings.System.getInt(getContext().getContentResolver(), key, 0);
	}

	private int getIntOptionWithDefault(String key, int defaultValue) {
		return Settings.System.getInt(getContext().getContentResolver(), key, defaultValue);
	}

	/**
	 * Get Display Timeout from SystemProperty, falling back to the stored inactivity timeout.
	 */
	private int getInactivityTimeOut(){
		// The property wins; the stored setting is used only when the property is unset.
		return SystemProperties.getInt("persist.smart.proximity_timeout",getIntOption("inactivity_timeout"));
	}


	private boolean isAutoSwitchToInputLobbyEnabled(){
		// Auto-switch counts as enabled when the property has never been set.
		return SystemProperties.getBoolean("persist.input.returntoinputlobby", true);
	}

	private void setAutoSwitchToInputLobby(boolean val){
		SystemProperties.set("persist.input.returntoinputlobby", Boolean.toString(val));
	}

	private boolean isHdmiCecEnabled(){
		// An unset property falls back to the hardware CEC default, and that falls back to false.
		return SystemProperties.getBoolean("persist.hdmi.cec.status", Hardware.boolValue("video.inputs.cec.default", Legacy.fallback(false)));
	}

	private void setHdmiCecStatus(boolean val){
		// Keeps the property and the global hdmi_control_enabled flag in agreement, mapping true
		// to 1 and false to 0.
		SystemProperties.set("persist.hdmi.cec.status", Boolean.toString(val));

		int newValue = val ? 1 : 0;

		Log.d(TAG, "update global Setting HDMI_CONTROL_ENABLED to " + newValue);
		Settings.Global.putInt(getContext().getContentResolver(), "hdmi_control_enabled", newValue);
	}
}
