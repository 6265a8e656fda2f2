/*
 * Implements a content provider that dispatches on the URI path to list the registered fields,
 * read one field's value, list a field's options, validate a value, and write values through
 * update. Fields live in an insertion-ordered map that subclasses fill with addField, and every
 * query or update looks a field up there by its id. For any user other than the default one, a
 * field flagged to query the default user is read and written by calling this same authority
 * again, with a URI addressed to the default user. The subclass getter and setter are skipped in
 * that case. Results are MatrixCursors built in memory.
 */
package com.norletor.settingsprovider.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content provider that serves the URIs SettingsProviderContract builds on its own authority: the
 * provider info, the field list, each field's value and options, and field validation. Subclasses
 * register their fields with addField and read and write the values.
 */
public abstract class BuiltinSMARTSettingProvider extends ContentProvider {

    /**
     * Field id to field, in the order the fields were added.
     */
    protected final Map<String, FieldInfoResource> providerFields = new LinkedHashMap<>();

    /**
     * Set from the manifest's provider info; every URI this class builds or notifies on is rooted
     * here.
     */
    private String baseAuthority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Stored before super.attachInfo because the base class calls onCreate from there, so the
        // authority is already known when a subclass sets itself up.
        baseAuthority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // No setup of its own; returning true reports a successful start.
        return true;
    }

    protected String getBaseAuthority() {
        return baseAuthority;
    }

    private Uri getBaseUri() {
        return Uri.parse("content://" + getBaseAuthority());
    }

    protected FieldInfoResource addField(FieldInfo.Type type, String id, int nameResID, int categoryResID) {
        FieldInfoResource field = new FieldInfoResource(getContext(), id, type, nameResID, categoryResID);
        // An existing id is replaced, and LinkedHashMap keeps the first insertion position, so the
        // field list order does not change on re-registration.
        providerFields.put(id, field);
        return field;
    }

    protected Collection<FieldInfoResource> getFields() {
        // A live view of the map, so fields added later appear in it as well.
        return providerFields.values();
    }

    public abstract Object getFieldValue(String fieldId);

    /**
     * Returns whether the field was handled.
     */
    public abstract boolean setFieldValue(String fieldId, Object value);

    /**
     * By default a field's choices, each as an option whose display value is the choice's value.
     */
    public List<SettingsExtendedOption> getFieldOptions(String fieldId) {
        // Never null: an unknown field or a field with no choices gives an empty list, and that
        // becomes a cursor with no rows.
        List<SettingsExtendedOption> options = new ArrayList<>();
        FieldInfoResource field = providerFields.get(fieldId);
        if (field != null && field.getChoices() != null) {
            for (Map.Entry<String, Object> choice : field.getChoices().entrySet()) {
                options.add(new BasicSettingOption(choice.getKey(), choice.getValue()));
            }
        }
        return options;
    }

    /**
     * Does nothing by default, yet update still answers 1 for an Action field.
     */
    protected void executeAction(String action, ContentValues params) {
    }

    Cursor buildIdentifierInfo() {
        // A single column and a single row holding the authority, so a caller can identify the
        // provider.
        MatrixCursor cursor = new MatrixCursor(new String[] {"SMARTSettingsProviderIdentifier"});
        cursor.addRow(new Object[] {getBaseAuthority()});
        return cursor;
    }

    /**
     * Reads the field through the default user's provider.
     */
    protected Object readFieldFromDefaultUser(String fieldId) {
        FieldInfoResource field = providerFields.get(fieldId);
        // Try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor cursor = getContext().getContentResolver().query(defaultUserFieldUri(fieldId), null, null, null, null)) {
            // A null cursor or an empty one reads as a null value, not an error.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // An unregistered id passes a null type; a cursor without a "value" column throws
            // IllegalArgumentException from getColumnIndexOrThrow.
            return SettingsProviderUtils.readTypeFromCursor(cursor, field != null ? field.getType() : null,
                    cursor.getColumnIndexOrThrow("value"));
        }
    }

    /**
     * Writes the field through the default user's provider.
     */
    protected void setFieldForDefaultUser(String fieldId, Object value) {
        // The count of updated rows is ignored; callers such as update report success regardless.
        getContext().getContentResolver().update(defaultUserFieldUri(fieldId),
                SettingsProviderUtils.buildFieldContentValues(value), null, null);
    }

    private Uri defaultUserFieldUri(String fieldId) {
        return SettingsProviderUtils.updateUriForUser(SettingsProviderContract.fieldUri(getBaseUri(), fieldId),
                SettingsProviderUtils.DEFAULT_USER_ID);
    }

    protected void notifyFieldValueChanged(String fieldId) {
        // Observers of the field's value URI hear of the change; the audio test observes this as
        // Settings/volume.
        getContext().getContentResolver().notifyChange(SettingsProviderContract.fieldUri(getBaseUri(), fieldId), null);
    }

    protected void notifyFieldChanged(String fieldId, VariableFieldAttr attr) {
        // Notifies on one attribute's URI, such as the flags or summary, rather than on the value.
        getContext().getContentResolver().notifyChange(
                SettingsProviderContract.fieldAttributeURI(getBaseUri(), null, fieldId, attr), null);
    }

    /**
     * A field marked withQueryDefaultUser, asked by another user, is served by the default user.
     */
    private boolean isRoutedToDefaultUser(FieldInfoResource field) {
        // An unregistered id gives false, so it falls through to the subclass getter or setter.
        return field != null && field.isQueryDefaultUser() && !SettingsProviderUtils.isDefaultUser();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Dispatch by segment count and first segment, for example /Settings lists fields,
        // /Settings/bass reads a value, /Settings/bass/options lists choices, and /ValidateField
        // validates.
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && "SmartSettingProviderInfoField".equals(path.get(0))) {
            return buildIdentifierInfo();
        }
        if (path.size() == 1 && "Settings".equals(path.get(0))) {
            return buildFieldList();
        }
        if (path.size() == 2 && "Settings".equals(path.get(0))) {
            FieldInfoResource field = providerFields.get(path.get(1));
            // The getter is called even for an unregistered id, so the subclass decides what an
            // unknown field reads as.
            Object value = isRoutedToDefaultUser(field) ? readFieldFromDefaultUser(path.get(1)) : getFieldValue(path.get(1));
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            // Exactly one row, even when the value is null.
            cursor.addRow(new Object[] {value});
            return cursor;
        }
        if (path.size() == 3 && "Settings".equals(path.get(0)) && "options".equals(path.get(2))) {
            return buildOptions(getFieldOptions(path.get(1)));
        }
        if (!path.isEmpty() && "ValidateField".equals(path.get(0))) {
            // The field id comes in selection and the value in the first selection argument; a
            // missing or empty array validates null.
            return validate(selection, selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null);
        }
        // Any other path, including an empty one, answers null rather than throwing.
        return null;
    }

    private Cursor buildFieldList() {
        // The column order here is what readers of the field list depend on.
        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "name", "category", "type", "flags", "displayType",
                "summary", "header", "footer", "icon", "lockdownBehavior", "defaultValue"});
        for (FieldInfoResource field : providerFields.values()) {
            // The type is sent as its enum name, and the lockdown behaviour as its integer code.
            cursor.addRow(new Object[] {field.getID(), field.getName(), field.getCategory(), field.getType().name(),
                    field.getFlags(), field.getDisplayType(), field.getSummary(), field.getHeader(), field.getFooter(),
                    field.getIconResource(), field.getLockdownBehavior().toInteger(), field.getDefaultValue()});
        }
        return cursor;
    }

    private static Cursor buildOptions(List<SettingsExtendedOption> options) {
        // Each option becomes a map of its serialized keys; the audio tests show these as id and
        // displayValue.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (SettingsExtendedOption option : options) {
            rows.add(option.serialize());
        }
        return toCursor(rows);
    }

    /**
     * The field's callback judges the value; a field without one allows any value.
     */
    private Cursor validate(String fieldId, String value) {
        // An unregistered field and a field without a callback both get Allowed.
        FieldInfoResource field = providerFields.get(fieldId);
        FieldValidationCallback callback = field != null ? field.getValidationCallback() : null;
        ValidationResponse response = callback != null ? callback.validateField(fieldId, value)
                : new ValidationResponse(ValidationContract.ResponseType.Allowed);

        Map<String, Object> row = new LinkedHashMap<>();
        // The response code goes in first, so it is the first column; the extra entries from
        // encode follow in their own order.
        row.put("response", response.getResponse().toInteger());
        row.putAll(response.encode());
        return toCursor(Collections.singletonList(row));
    }

    /**
     * One row per map, the keys of all the maps as columns.
     */
    private static Cursor toCursor(List<Map<String, Object>> rows) {
        // Columns are the union of the keys in first-seen order. For rows {a=1, b=2} and {b=3,
        // c=4} the columns are a, b, c, and column c of the first row stays null.
        Set<String> columns = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            columns.addAll(row.keySet());
        }
        // An empty list gives a cursor with no columns and no rows.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map<String, Object> row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                // Values are placed by column name, so each map may list its keys in any order.
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return cursor;
    }

    /**
     * Writes the "value" of a field URI; an Action field runs executeAction with the values instead.
     * Answers 1 when the field was handled.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // Only /Settings/<id> is writable; any other path changes nothing and answers 0.
        if (path.size() != 2 || !"Settings".equals(path.get(0))) {
            return 0;
        }
        String fieldId = path.get(1);
        FieldInfoResource field = providerFields.get(fieldId);
        // An Action field receives the whole ContentValues, not just "value", and always counts as
        // handled.
        if (field != null && field.getType() == FieldInfo.Type.Action) {
            executeAction(fieldId, values);
            return 1;
        }
        // The raw object is passed on unconverted, such as a Long or a Boolean as the caller put
        // it.
        Object value = values.get("value");
        if (isRoutedToDefaultUser(field)) {
            // A routed write answers 1 without looking at the outcome of the remote update.
            setFieldForDefaultUser(fieldId, value);
            return 1;
        }
        // An id the subclass does not handle gives 0; the audio test checks this with
        // "no_such_field".
        return setFieldValue(fieldId, value) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for these URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is not supported; writes go through update.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is not supported; nothing is removed.
        return 0;
    }
}
