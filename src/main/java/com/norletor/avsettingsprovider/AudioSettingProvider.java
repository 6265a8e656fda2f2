/*
 * Publishes the device's audio controls as settings fields and maps each one to a getter and
 * setter on AudioSettings. These controls are speaker volume, balance, bass and treble, the
 * built-in speaker and subwoofer, and the microphone-array options. onCreate registers fields
 * according to hardware status and feature support. For the default user it then subscribes
 * observers to audio properties and computes the initial enabled states. Each observer reports
 * value changes on the main looper and re-runs one of the update methods, which recompute Disabled
 * flags from live audio state. The shared mFreezeControlsEnabled flag overrides everything: while
 * it is set, every field stays disabled and the update methods return early.
 */
package com.norletor.avsettingsprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.provider.AudioSettings;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BuiltinSMARTSettingProvider;

import java.util.ArrayList;
import java.util.List;

public class AudioSettingProvider
    extends BuiltinSMARTSettingProvider
{
    private SMARTPersistenceSettings mPersistenceSettings;
    /**
     * Assigned unconditionally in onCreate, so updateSpeakers dereferences it and
     * fieldBuiltInSpeakerVolume without null checks.
     */
    private FieldInfoResource fieldBuiltInSpeaker;
    private FieldInfoResource fieldBuiltInSpeakerVolume;
    /**
     * This and the microphone fields below stay null when the hardware is unavailable or a feature
     * is unsupported, so every use is null-checked.
     */
    private FieldInfoResource fieldSubwoofer;
    private FieldInfoResource fieldSubwooferOutputProfile;
    private FieldInfoResource fieldBuildInMicVolume;
    private FieldInfoResource fieldBuildInMicNoiseSuppression;
    private FieldInfoResource fieldBuildInMicEchoCancellation;
    private FieldInfoResource fieldBuildInMicNonLinearProcessing;
    private FieldInfoResource fieldBuildInMicAutomaticGainControl;
    /**
     * Last observed freeze state; starts false, so the first updateFreezeControls call acts only
     * if freezing is already on.
     */
    private boolean mFreezeControlsEnabled;

    @Override
    public boolean onCreate() {
        super.onCreate();

        // Must exist before the microphone block reads isMicArrayConfigurable and before
        // updateMicrophones runs.
        mPersistenceSettings = new SMARTPersistenceSettings(getContext());

        Hardware.Status microphoneStatus = AudioSettings.getInternalMicrophonesStatus();

        fieldBuiltInSpeakerVolume = addField(FieldInfo.Type.Number, "volume", R.string.sound_settings_volume, R.string.sound_settings_speaker_property)
                .withDisplayType("seekbar")
                .addSimpleOption("max", AudioSettings.getMaxLevelValue())
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withQueryDefaultUser();

        fieldBuiltInSpeaker = addField(FieldInfo.Type.Boolean, "builtin_speaker", R.string.sound_settings_built_in_speakers, R.string.sound_settings_speaker_property)
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withQueryDefaultUser();

        // One upper bound shared by the balance, bass and treble seekbars, the same value the
        // volume field uses.
        int maxLevelValue = AudioSettings.getMaxLevelValue();

        addField(FieldInfo.Type.Number, "balance", R.string.sound_settings_balance, R.string.sound_settings_speaker_property)
                .withDisplayType("leftRightSeekbar")
                .addSimpleOption("max", maxLevelValue)
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withQueryDefaultUser();

        addField(FieldInfo.Type.Number, "bass", R.string.sound_settings_bass, R.string.sound_settings_speaker_property)
                .withDisplayType("seekbar")
                .addSimpleOption("max", maxLevelValue)
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withQueryDefaultUser();

        addField(FieldInfo.Type.Number, "treble", R.string.sound_settings_treble, R.string.sound_settings_speaker_property)
                .withDisplayType("seekbar")
                .addSimpleOption("max", maxLevelValue)
                .withLockdownBehavior(LockdownBehavior.Accessible)
                .withQueryDefaultUser();


        Hardware.Status subwooferStatus = AudioSettings.getInternalSubwooferStatus();
        // Subwoofer fields by status: unavailable adds none; required adds only the output
        // profile, with no enable toggle; any other status adds both.
        if (!AudioSettings.STATUS_UNAVAILABLE.equals(subwooferStatus)) {
            if (!AudioSettings.STATUS_REQUIRED.equals(subwooferStatus)) {
                fieldSubwoofer = addField(FieldInfo.Type.Boolean, "builtin_subwoofer_enable", R.string.sound_settings_subwoofer, R.string.sound_settings_subwoofer_property)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }
            fieldSubwooferOutputProfile = addField(FieldInfo.Type.Number, "builtin_subwoofer_output_profile", R.string.sound_settings_subwoofer_output, R.string.sound_settings_subwoofer_property)
                    .withDisplayType("labeledSeekbar")
                    .withLockdownBehavior(LockdownBehavior.Accessible)
                    .withQueryDefaultUser();
        }


        // The whole microphone group exists only when the microphones are not unavailable and the
        // array is configurable; otherwise every microphone field stays null.
        if (!AudioSettings.STATUS_UNAVAILABLE.equals(microphoneStatus) && mPersistenceSettings.isMicArrayConfigurable()) {
            // A required microphone gets no enable toggle. The toggle is not stored in a field, so
            // the update methods never change its flags.
            if (!AudioSettings.STATUS_REQUIRED.equals(microphoneStatus)) {
                addField(FieldInfo.Type.Boolean, "builtin_mic_enable", R.string.sound_settings_built_in_microphone, R.string.sound_settings_microphone_property)
                        .withSummary(R.string.sound_settings_use_when_no_pref_device)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }

            // Each processing toggle is created only when the hardware reports the feature;
            // unsupported ones stay null and get no observer at subscription time.
            if (AudioSettings.isInternalMicrophonesFeatureSupported("noise_suppression")) {
                fieldBuildInMicNoiseSuppression = addField(FieldInfo.Type.Boolean, "builtin_mic_noise_suppress", R.string.sound_settings_noise_suppression, R.string.sound_settings_microphone_property)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }

            if (AudioSettings.isInternalMicrophonesFeatureSupported("echo_cancellation")) {
                fieldBuildInMicEchoCancellation = addField(FieldInfo.Type.Boolean, "builtin_mic_echo_cancellation", R.string.sound_settings_echo_cancellation, R.string.sound_settings_microphone_property)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }

            if (AudioSettings.isInternalMicrophonesFeatureSupported("non_linear_processing")) {
                fieldBuildInMicNonLinearProcessing = addField(FieldInfo.Type.Boolean, "builtin_mic_non_linear_processing", R.string.sound_settings_non_linear_processing, R.string.sound_settings_microphone_property)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }

            if (AudioSettings.isInternalMicrophonesFeatureSupported("automatic_gain_control")) {
                fieldBuildInMicAutomaticGainControl = addField(FieldInfo.Type.Boolean, "builtin_mic_automatic_gain_control", R.string.sound_settings_automatic_gain, R.string.sound_settings_microphone_property)
                        .withLockdownBehavior(LockdownBehavior.Accessible)
                        .withQueryDefaultUser();
            }

            // Starts disabled; updateMicrophones clears the flag once microphones are on and
            // automatic gain control is off or absent.
            fieldBuildInMicVolume = addField(FieldInfo.Type.Number, "builtin_mic_volume", R.string.sound_settings_volume, R.string.sound_settings_microphone_property)
                    .withDisplayType("seekbar")
                    .addSimpleOption("min", AudioSettings.getInternalMicrophonesMinVolume())
                    .addSimpleOption("max", AudioSettings.getInternalMicrophonesMaxVolume())
                    .withFlags(SettingsContract.FieldFlag.Disabled)
                    .withLockdownBehavior(LockdownBehavior.Accessible)
                    .withQueryDefaultUser();
        }


        // Observers and initial flag computation happen only for the default user; other users
        // keep the flags set at registration.
        if (SettingsProviderUtils.isDefaultUser()) {

            // Subscribed by literal id, unlike the helper calls below, which skip features whose
            // field was not created.
            new AudioPropertyObserver("AUDIO_INTERNAL_MICROPHONES_VOLUME", "builtin_mic_volume")
                    .subscribe(getContext());

            subscribeForAudioSettingChanges("AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION", fieldBuildInMicNoiseSuppression);
            subscribeForAudioSettingChanges("AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION", fieldBuildInMicEchoCancellation);
            subscribeForAudioSettingChanges("AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING", fieldBuildInMicNonLinearProcessing);
            subscribeForAudioSettingChanges("AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", fieldBuildInMicAutomaticGainControl);

            new MicrophoneObserver("AUDIO_INTERNAL_MICROPHONES_ENABLED", "builtin_mic_enable")
                    .subscribe(getContext());

            // The automatic-gain property also has a plain observer from the helper above. This
            // second one re-runs updateMicrophones so the volume slider's enabled state follows
            // gain control.
            new MicrophoneObserver("AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN", "builtin_mic_automatic_gain_control")
                    .subscribe(getContext());

            new SpeakersObserver("AUDIO_INTERNAL_SPEAKERS_ENABLED", "builtin_speaker")
                    .subscribe(getContext());

            // A null field id means no value notification, only updateSpeakers, because this
            // property drives the built-in speaker flags and summary.
            new SpeakersObserver("AUDIO_EXTERNAL_SPEAKERS_ENABLED", null)
                    .subscribe(getContext());

            new AudioPropertyObserver("AUDIO_VOLUME", "volume")
                    .subscribe(getContext());

            new AudioPropertyObserver("AUDIO_BASS", "bass")
                    .subscribe(getContext());

            new AudioPropertyObserver("AUDIO_BALANCE", "balance")
                    .subscribe(getContext());

            new AudioPropertyObserver("AUDIO_TREBLE", "treble")
                    .subscribe(getContext());

            new SubwooferObserver("AUDIO_INTERNAL_SUBWOOFER_ENABLED", "builtin_subwoofer_enable")
                    .subscribe(getContext());

            new FreezeControlsObserver().subscribe(getContext());

            // Freeze state is read first so mFreezeControlsEnabled is correct before the other
            // updates. If freezing is on they return early and all fields stay disabled.
            // Notification is off because nothing is listening yet during creation.
            updateFreezeControls(false);
            updateMicrophones(false);
            updateSpeakers(false);
        }

        return true;
    }

    @Override
    public Object getFieldValue(String fieldId) {
        Object result = null;
        if ("builtin_mic_volume".equals(fieldId)) {
            result = AudioSettings.getInternalMicrophonesVolume(getContext(), AudioSettings.getInternalMicrophonesDefaultVolume());
        } else if ("builtin_mic_enable".equals(fieldId)) {
            result = AudioSettings.isInternalMicrophonesEnabled(getContext());
        } else if ("builtin_mic_noise_suppress".equals(fieldId)) {
            result = AudioSettings.isInternalMicrophonesNoiseSuppressionEnabled(getContext());
        } else if ("builtin_mic_echo_cancellation".equals(fieldId)) {
            result = AudioSettings.isInternalMicrophonesEchoCancellationEnabled(getContext());
        } else if ("builtin_mic_non_linear_processing".equals(fieldId)) {
            result = AudioSettings.isInternalMicrophonesNonLinearProcessingEnabled(getContext());
        } else if ("builtin_mic_automatic_gain_control".equals(fieldId)) {
            result = AudioSettings.isInternalMicrophonesAutomaticGainEnabled(getContext());
        } else if ("builtin_speaker".equals(fieldId)) {
            result = AudioSettings.isInternalSpeakersEnabled(getContext());
        } else if ("balance".equals(fieldId)) {
            result = AudioSettings.getAudioBalanceLevel(getContext(), AudioSettings.getDefaultAudioBalanceLevel());
        } else if ("bass".equals(fieldId)) {
            result = AudioSettings.getAudioBassLevel(getContext(), AudioSettings.getDefaultAudioBassLevel());
        } else if ("treble".equals(fieldId)) {
            result = AudioSettings.getAudioTrebleLevel(getContext(), AudioSettings.getDefaultAudioTrebleLevel());
        } else if ("volume".equals(fieldId)) {
            result = AudioSettings.getAudioVolume(getContext(), AudioSettings.getDefaultAudioVolume());
        } else if ("builtin_subwoofer_enable".equals(fieldId)) {
            result = AudioSettings.isInternalSubwooferEnabled(getContext());
        } else if ("builtin_subwoofer_output_profile".equals(fieldId)) {
            result = AudioSettings.getInternalSubwooferOutputProfile(getContext());
        }
        Log.d("AudioSettingProvider", "getFieldValue key: " + fieldId + ", value: " + result);
        return result;
    }

    @Override
    public boolean setFieldValue(String fieldId, Object value) {

        Log.d("AudioSettingProvider", "setFieldValue key: " + fieldId + ", value: " + value);

        if ("builtin_mic_volume".equals(fieldId)) {
            // Long.intValue keeps the low 32 bits, so 5L becomes 5, but values outside the int
            // range wrap.
            AudioSettings.setInternalMicrophonesVolume(getContext(), ((Long) value).intValue());
        } else if ("builtin_mic_enable".equals(fieldId)) {
            AudioSettings.setInternalMicrophonesEnabled(getContext(), (Boolean) value);
        } else if ("builtin_mic_noise_suppress".equals(fieldId)) {
            AudioSettings.setInternalMicrophonesNoiseSuppressionEnabled(getContext(), (Boolean) value);
        } else if ("builtin_mic_echo_cancellation".equals(fieldId)) {
            AudioSettings.setInternalMicrophonesEchoCancellationEnabled(getContext(), (Boolean) value);
        } else if ("builtin_mic_non_linear_processing".equals(fieldId)) {
            AudioSettings.setInternalMicrophonesNonLinearProcessingEnabled(getContext(), (Boolean) value);
        } else if ("builtin_mic_automatic_gain_control".equals(fieldId)) {
            AudioSettings.setInternalMicrophonesAutomaticGainEnabled(getContext(), (Boolean) value);
        } else if ("builtin_speaker".equals(fieldId)) {
            AudioSettings.setInternalSpeakersEnabled(getContext(), (Boolean) value);
        } else if ("balance".equals(fieldId)) {
            AudioSettings.setAudioBalanceLevel(getContext(), ((Long) value).intValue());
        } else if ("bass".equals(fieldId)) {
            AudioSettings.setAudioBassLevel(getContext(), ((Long) value).intValue());
        } else if ("treble".equals(fieldId)) {
            AudioSettings.setAudioTrebleLevel(getContext(), ((Long) value).intValue());
        } else if ("volume".equals(fieldId)) {
            AudioSettings.setAudioVolume(getContext(), ((Long) value).intValue());
        } else if ("builtin_subwoofer_enable".equals(fieldId)) {
            AudioSettings.setInternalSubwooferEnabled(getContext(), (Boolean) value);
        } else if ("builtin_subwoofer_output_profile".equals(fieldId)) {
            // Expected to be an index 0–2 matching the options built in
            // buildSubwooferOutputProfileOptions.
            AudioSettings.setInternalSubwooferOutputProfile(getContext(), ((Long) value).intValue());

        } else {
            return false;
        }

        return true;
    }

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldId) {
        if ("builtin_subwoofer_output_profile".equals(fieldId)) {
            return buildSubwooferOutputProfileOptions(getContext());
        }

        return super.getFieldOptions(fieldId);
    }

    /**
     * Computes one shared enable = array configurable AND microphones enabled. The volume slider
     * additionally needs automatic gain control off. Example: microphones on, gain field present
     * and gain on gives volume disabled while the four processing toggles stay enabled. If the
     * gain field was never created, volume follows enable alone.
     */
    private void updateMicrophones(boolean notify) {
        if (mFreezeControlsEnabled) {
            return;
        }

        // Re-read on each call rather than relying on the check made during registration.
        boolean enable = mPersistenceSettings.isMicArrayConfigurable();

        enable = enable && AudioSettings.isInternalMicrophonesEnabled(getContext());

        if (fieldBuildInMicVolume != null) {
            // Volume is only adjustable manually while automatic gain control is off
            boolean manualVolumeEnabled = enable;
            if (manualVolumeEnabled && fieldBuildInMicAutomaticGainControl != null) {
                manualVolumeEnabled = !AudioSettings.isInternalMicrophonesAutomaticGainEnabled(getContext());
            }
            setFieldEnabled(fieldBuildInMicVolume, manualVolumeEnabled, notify);
        }

        if (fieldBuildInMicNoiseSuppression != null) {
            setFieldEnabled(fieldBuildInMicNoiseSuppression, enable, notify);
        }

        if (fieldBuildInMicEchoCancellation != null) {
            setFieldEnabled(fieldBuildInMicEchoCancellation, enable, notify);
        }

        if (fieldBuildInMicNonLinearProcessing != null) {
            setFieldEnabled(fieldBuildInMicNonLinearProcessing, enable, notify);
        }

        if (fieldBuildInMicAutomaticGainControl != null) {
            setFieldEnabled(fieldBuildInMicAutomaticGainControl, enable, notify);
        }
    }

    /**
     * Built-in speaker toggle is disabled with an explanatory summary while external speakers are
     * in use. The volume slider is disabled only when external speakers are off and internal
     * speakers are off too. Example: external false, internal false gives volume disabled;
     * external true keeps volume enabled whatever the internal state.
     */
    private void updateSpeakers(boolean notify) {
        if (mFreezeControlsEnabled) {
            return;
        }

        boolean isExternalSpeakersInUse = AudioSettings.isExternalSpeakersEnabled(getContext());
        Log.d("AudioSettingProvider", "updateSpeakers isExternalSpeakersInUse " + isExternalSpeakersInUse);


        fieldBuiltInSpeaker.setFlag(SettingsContract.FieldFlag.Disabled, isExternalSpeakersInUse);

        fieldBuiltInSpeakerVolume.setFlag(
                SettingsContract.FieldFlag.Disabled,
                !isExternalSpeakersInUse && !AudioSettings.isInternalSpeakersEnabled(getContext()));

        fieldBuiltInSpeaker.withSummary(isExternalSpeakersInUse ?
                R.string.sound_settings_using_external_speakers :
                R.string.sound_settings_empty);

        // Subwoofer flags depend on the internal speaker state, so they are refreshed on every
        // speaker change with the same notify setting.
        updateSubwoofer(notify);

        // Notifications go out only after both flags and the summary are set, so listeners read a
        // consistent state.
        if (notify) {
            notifyFieldChanged(fieldBuiltInSpeaker.getID(), VariableFieldAttr.Flags);
            notifyFieldChanged(fieldBuiltInSpeaker.getID(), VariableFieldAttr.Summary);

            notifyFieldChanged(fieldBuiltInSpeakerVolume.getID(), VariableFieldAttr.Flags);
        }
    }

    /**
     * Subwoofer toggle depends on internal speakers, but the output profile depends only on the
     * subwoofer's own enabled state. Example: speakers off, subwoofer on gives a disabled toggle
     * and an enabled profile.
     */
    private void updateSubwoofer(boolean notify) {
        if (mFreezeControlsEnabled) {
            return;
        }

        boolean isBuiltInSpeakerEnabled = AudioSettings.isInternalSpeakersEnabled(getContext());
        boolean isSubwooferEnabled = AudioSettings.isInternalSubwooferEnabled(getContext());

        if (fieldSubwoofer != null) {
            fieldSubwoofer.setFlag(SettingsContract.FieldFlag.Disabled, !isBuiltInSpeakerEnabled);
        }
        if (fieldSubwooferOutputProfile != null) {
            fieldSubwooferOutputProfile.setFlag(SettingsContract.FieldFlag.Disabled, !isSubwooferEnabled);
        }

        if (notify) {
            if (fieldSubwoofer != null) {
                notifyFieldChanged(fieldSubwoofer.getID(), VariableFieldAttr.Flags);
            }
            if (fieldSubwooferOutputProfile != null) {
                notifyFieldChanged(fieldSubwooferOutputProfile.getID(), VariableFieldAttr.Flags);
            }
        }
    }

    /**
     * Maps "enabled" to the inverse of the Disabled flag and, when notify is set, reports only the
     * Flags attribute.
     */
    private void setFieldEnabled(FieldInfoResource field, boolean enabled, boolean notify) {
        field.setFlag(SettingsContract.FieldFlag.Disabled, !enabled);
        if (notify) {
            notifyFieldChanged(field.getID(), VariableFieldAttr.Flags);
        }
    }

    /**
     * A null field means the feature was not registered, so no observer is created for its
     * property.
     */
    private void subscribeForAudioSettingChanges(String propertyName, FieldInfoResource field) {
        if (field != null) {
            new AudioPropertyObserver(propertyName, field.getID())
                    .subscribe(getContext());
        }
    }

    /**
     * Option values are the strings "0", "1" and "2" with min/medium/max labels, while
     * setFieldValue expects the chosen profile as a Long.
     */
    private static List<SettingsExtendedOption> buildSubwooferOutputProfileOptions(Context context) {
        List<SettingsExtendedOption> options = new ArrayList<>(3);
        options.add(new BasicSettingOption(context, "0", R.string.sound_settings_min));
        options.add(new BasicSettingOption(context, "1", R.string.sound_settings_med));
        options.add(new BasicSettingOption(context, "2", R.string.sound_settings_max));

        return options;
    }

    /**
     * Acts only when the freeze state changes. Freezing disables each field from getFields().
     * Unfreezing enables them all, then lets updateSpeakers and updateMicrophones disable again
     * those whose audio state still requires it.
     */
    private void updateFreezeControls(boolean notify) {
        boolean freezeControlsEnabled = AudioSettings.isFreezeControlsEnabled(getContext());
        if (mFreezeControlsEnabled != freezeControlsEnabled) {
            for (FieldInfoResource field : getFields()) {
                setFieldEnabled(field, !freezeControlsEnabled, notify);
            }

            // Must be stored before the calls below, otherwise they would see the old true value
            // and return early, leaving every field enabled.
            mFreezeControlsEnabled = freezeControlsEnabled;

            if (!mFreezeControlsEnabled) {
                updateSpeakers(notify);
                updateMicrophones(notify);
            }
        }
    }

    /**
     * Base observer that turns a property change into a value-change notification for one field;
     * the main-looper Handler is passed to the base observer.
     */
    private class AudioPropertyObserver
        extends AudioSettings.PropertyObserver
    {
        private final String mFieldId;

        public AudioPropertyObserver(String propertyName, String fieldId) {
            super(new Handler(Looper.getMainLooper()), propertyName);
            mFieldId = fieldId;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Null ids are used for properties that affect only flags, never a displayed value.
            if (mFieldId != null) {
                notifyFieldValueChanged(mFieldId);
            }
        }
    }

    /**
     * Reports the value first, then recomputes speaker and subwoofer flags with notification.
     */
    private final class SpeakersObserver
        extends AudioPropertyObserver
    {
        public SpeakersObserver(String propertyId, String fieldId) {
            super(propertyId, fieldId);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateSpeakers(true);
        }
    }

    /**
     * Used for the enable and automatic-gain properties, whose changes alter which microphone
     * controls are usable.
     */
    private final class MicrophoneObserver
        extends AudioPropertyObserver
    {
        public MicrophoneObserver(String propertyId, String fieldId) {
            super(propertyId, fieldId);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateMicrophones(true);
        }
    }

    /**
     * Also re-runs when the subwoofer toggle field does not exist, so the output profile's flag
     * still follows the property.
     */
    private final class SubwooferObserver
        extends AudioPropertyObserver
    {
        public SubwooferObserver(String propertyId, String fieldId) {
            super(propertyId, fieldId);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateSubwoofer(true);
        }
    }

    /**
     * Carries no field id because the freeze property has no field of its own; it only recomputes
     * the freeze state and notifies every affected field.
     */
    private final class FreezeControlsObserver
        extends AudioSettings.PropertyObserver
    {
        public FreezeControlsObserver() {
            super(new Handler(Looper.getMainLooper()), "AUDIO_FREEZE_CONTROLS");
        }

        @Override
        public void onChange(boolean selfChange) {
            updateFreezeControls(true);
        }
    }
}
