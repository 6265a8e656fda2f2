/*
 * Checks the settings provider library end to end through SampleProvider, a
 * BaseSMARTSettingProvider subclass that Robolectric creates and registers under the authority
 * sample for each test method. Queries go through Providers.rows on the application resolver and
 * compare the text of whole rows, so the expected strings pin the library's column order and its
 * encoding of names, flags and responses. The sample's package-visible fields let a test change
 * what the provider reports between queries (knife switch, hidden section, field list) and read
 * back what the library passed in (stored values, executed actions). The last tests call the
 * contract and utility helpers directly.
 */
package com.norletor.avsettingsprovider;

import static com.norletor.avsettingsprovider.Providers.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.lockdown.LockdownSharedData;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderLibraryTest {

    /**
     * Must match the authority given to create() below, or the contract URIs reach no provider.
     */
    private static final Uri BASE = Uri.parse("content://sample");

    /** A provider as a program writes one on the library: a knife switch, a validated level, an action. */
    public static class SampleProvider extends BaseSMARTSettingProvider {
        /**
         * Filled only by setFieldValue, so a field that was never written reads as null.
         */
        final Map<String, Object> values = new HashMap<>();
        /**
         * Holds each executed action as its name followed by the value parameter, for example
         * resetnow.
         */
        final List<String> actions = new ArrayList<>();
        /**
         * Read on every info query; providerInfo switches it to a field that does not exist.
         */
        String knifeSwitch = "enabled";
        boolean hidden;

        public SampleProvider() {
            // The provider's name resource; providerInfo expects it to read Subwoofer.
            super(R.string.sound_settings_subwoofer);
        }

        @Override
        public boolean onCreate() {
            // With 0 for name and category, fieldDescription expects the name to fall back to the
            // id and the category to be null.
            addField(FieldInfo.Type.Boolean, "enabled", 0, 0);
            // This is the second field, so it is index 1 of the setting list; fieldDescription
            // expects these settings to show as flags=7 and lockdownBehavior=3.
            addField(FieldInfo.Type.Number, "level", R.string.sound_settings_volume, R.string.sound_settings_speaker_property)
                    .withSummary(R.string.sound_settings_bass)
                    .withDisplayType("seekbar")
                    .addSimpleOption("max", 10)
                    .withFlags(SettingsContract.FieldFlag.Disabled, SettingsContract.FieldFlag.Invisible)
                    .withLockdownBehavior(LockdownBehavior.OwnerOnly)
                    .withValidationCallback(new FieldValidationCallback() {
                        @Override
                        public ValidationResponse validateField(String fieldName, Object fieldValue) {
                            // The value arrives as the text of the validation query's argument, so
                            // it is parsed here. 10 is allowed, 11 gets PromptForError, and text
                            // that is not a number throws NumberFormatException.
                            if (Integer.parseInt((String) fieldValue) <= 10) {
                                return new ValidationResponse(ValidationContract.ResponseType.Allowed);
                            }
                            ValidationResponse response = new ValidationResponse(ValidationContract.ResponseType.PromptForError);
                            // An entry added to the encoded response becomes an extra column of
                            // the validation row, giving {response=2, max=10}.
                            response.encode().put("max", 10);
                            return response;
                        }
                    });
            // Writing to this field calls executeAction instead of setFieldValue.
            addField(FieldInfo.Type.Action, "reset", 0, 0);
            return true;
        }

        void dropFields() {
            // Empties the inherited field list. With the section already hidden, providerInfo
            // expects ProviderFlags to go from 1 to 3 after this call.
            providerFields.clear();
        }

        @Override
        protected String getKnifeSwitchField() {
            return knifeSwitch;
        }

        @Override
        protected boolean isHiddenSection() {
            return hidden;
        }

        @Override
        public Object getFieldValue(String fieldId) {
            return values.get(fieldId);
        }

        @Override
        public boolean setFieldValue(String fieldId, Object value) {
            // Takes any value without checking its type, so a written Integer 4 is stored as
            // Integer 4.
            values.put(fieldId, value);
            return true;
        }

        @Override
        protected void executeAction(String action, ContentValues params) {
            // params carries the written value under value, so writing now to reset records
            // resetnow.
            actions.add(action + params.get("value"));
        }
    }

    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh provider with
     * empty values and actions.
     */
    private final SampleProvider provider = Robolectric.buildContentProvider(SampleProvider.class).create("sample").get();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void providerInfo() {
        Uri info = SettingsProviderContract.providerInfoEndpoint(BASE);
        // The row's values are compared as one string in column order, so adding, dropping or
        // reordering a column breaks this check.
        assertEquals("[sample, Subwoofer, application, null, 1000, enabled, null, 0, null, 1]", rows(info, null).get(0).values().toString());
        provider.knifeSwitch = "missing";
        provider.hidden = true;
        Map<String, String> row = rows(info, null).get(0);
        // A knife switch that names no field is reported as null.
        assertNull(row.get("KnifeSwitchSetting"));
        assertEquals("1", row.get("ProviderFlags"));
        provider.dropFields();
        assertEquals("3", rows(info, null).get(0).get("ProviderFlags"));

        // The app's own audio provider, which Robolectric creates on first use, answers the info
        // path with only its identifier column.
        Uri audio = Uri.parse("content://com.norletor.avsettingsprovider.audio/SmartSettingProviderInfoField");
        assertEquals("{SMARTSettingsProviderIdentifier=com.norletor.avsettingsprovider.audio}", rows(audio, null).get(0).toString());
    }

    @Test
    public void fieldDescription() {
        // Rows come in addField order: enabled, level, reset.
        List<Map<String, String>> list = rows(SettingsProviderContract.settingListUri(BASE), null);
        assertEquals("{id=level, name=Volume, category=Speakers, type=Number, flags=7, displayType=seekbar, summary=Bass, "
                + "header=null, footer=null, icon=null, lockdownBehavior=3, defaultValue=null}", list.get(1).toString());
        assertEquals("enabled", list.get(0).get("name"));
        assertNull(list.get(0).get("category"));
        assertEquals("0", list.get(0).get("flags"));
        assertEquals("0", list.get(0).get("lockdownBehavior"));
        // An option added with addSimpleOption shows as its id and displayValue; a field with no
        // options answers an empty list.
        assertEquals("[{displayValue=10, id=max}]", Providers.options("sample", "level"));
        assertEquals("[]", Providers.options("sample", "enabled"));
    }

    @Test
    public void validationAnswersWithTheCallbacksResponse() {
        Uri validate = SettingsProviderContract.validationUri(BASE, null);
        // The field name goes as the selection and the value as the only argument. 11 exceeds the
        // callback's limit, while enabled has no callback and is allowed.
        assertEquals("[{response=2, max=10}]", rows(validate, "level", "11").toString());
        assertEquals("[{response=0}]", rows(validate, "level", "10").toString());
        assertEquals("[{response=0}]", rows(validate, "enabled", "true").toString());
    }

    @Test
    public void valuesAndActionsThroughTheFieldUri() {
        assertEquals(1, resolver.update(SettingsProviderContract.fieldUri(BASE, "level"), SettingsProviderUtils.buildFieldContentValues(4), null, null));
        // The stored object is the Integer that was written, not text.
        assertEquals(4, provider.values.get("level"));
        assertEquals("4", rows(SettingsProviderContract.fieldUri(BASE, "level"), null).get(0).get("value"));
        assertEquals(1, resolver.update(SettingsProviderContract.fieldUri(BASE, "reset"), SettingsProviderUtils.buildFieldContentValues("now"), null, null));
        assertEquals("[resetnow]", provider.actions.toString());
        assertFalse(provider.values.containsKey("reset"));
        // The setting list URI accepts no update and reports 0 rows.
        assertEquals(0, resolver.update(SettingsProviderContract.settingListUri(BASE), new ContentValues(), null, null));
    }

    @Test
    public void urisAndClientHelpers() {
        // A nested name adds Nested/<name> before Settings, while validationUri adds it after
        // ValidateField.
        assertEquals("content://sample/Nested/net/Settings/level/options", SettingsProviderContract.fieldOptionsUri(BASE, "net", "level").toString());
        assertEquals("content://sample/ValidateField/net", SettingsProviderContract.validationUri(BASE, "net").toString());
        // Flags adds a ___flags segment, while Value maps to the plain field URI.
        assertEquals("content://sample/Settings/level/___flags", SettingsProviderContract.fieldAttributeURI(BASE, null, "level", VariableFieldAttr.Flags).toString());
        assertEquals("content://sample/Settings/level", SettingsProviderContract.fieldAttributeURI(BASE, null, "level", VariableFieldAttr.Value).toString());

        Uri user = SettingsProviderUtils.updateUriForUser(SettingsProviderContract.fieldUri(BASE, "level"), 10);
        // The user id goes in front of the authority; a URI that already has one keeps it when
        // user 0 is asked for.
        assertEquals("content://10@sample/Settings/level", user.toString());
        assertEquals(user, SettingsProviderUtils.updateUriForUser(user, 0));

        assertEquals(5L, SettingsProviderUtils.buildFieldContentValues(5L).get("value"));
        assertEquals(true, SettingsProviderUtils.buildFieldContentValues(true).get("value"));
        MatrixCursor cursor = new MatrixCursor(new String[] {"text", "number", "real"});
        cursor.addRow(new Object[] {"TRUE", 7, 1.5f});
        cursor.moveToFirst();
        // readTypeFromCursor converts by field type. The text TRUE reads as true, and the number 7
        // reads as Long for Number and as Integer for Choice. A null type keeps the float, and
        // String gives the text.
        assertEquals(true, SettingsProviderUtils.readTypeFromCursor(cursor, FieldInfo.Type.Boolean, 0));
        assertEquals(7L, SettingsProviderUtils.readTypeFromCursor(cursor, FieldInfo.Type.Number, 1));
        assertEquals(7, SettingsProviderUtils.readTypeFromCursor(cursor, FieldInfo.Type.Choice, 1));
        assertEquals(1.5f, SettingsProviderUtils.readTypeFromCursor(cursor, null, 2));
        assertEquals("TRUE", SettingsProviderUtils.readTypeFromCursor(cursor, FieldInfo.Type.String, 0));

        assertTrue(SettingsProviderUtils.isDefaultUser());
        // Keeps the app id (the uid modulo 100000) but moves it into user 10, so the process no
        // longer counts as the default user.
        ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
        assertFalse(SettingsProviderUtils.isDefaultUser());
    }

    @Test
    public void lockdownNeedsAliasAndHash() {
        assertFalse(LockdownSharedData.isLocked(RuntimeEnvironment.getApplication()));
        // Only the hash is set here, so isLocked stays false; both Settings.Global keys are
        // needed.
        Settings.Global.putString(resolver, "LOCKDOWN_KEY_HASH_DATA", "hash");
        assertFalse(LockdownSharedData.isLocked(RuntimeEnvironment.getApplication()));
        Settings.Global.putString(resolver, "LOCKDOWN_KEY_ALIAS_NAME", "alias");
        assertTrue(LockdownSharedData.isLocked(RuntimeEnvironment.getApplication()));
    }
}
