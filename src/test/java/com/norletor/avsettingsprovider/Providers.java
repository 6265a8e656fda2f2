package com.norletor.avsettingsprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.SettingsProviderUtils;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The settings client's side of the tests: queries and updates through the ContentResolver. */
final class Providers {

    static final String AUDIO = "com.norletor.avsettingsprovider.audio";
    static final String DISPLAY = "com.norletor.avsettingsprovider.display";
    static final String POWER = "com.norletor.avsettingsprovider.power";
    /**
     * Android uids are the user id times 100000 plus the app id, so this is app id 42 of user 10,
     * which gives 1000042.
     */
    static final int OTHER_USER_UID = 10 * 100000 + 42;

    private Providers() {
    }

    /**
     * Fetched on every call rather than held in a static field, because Robolectric builds a new
     * application for each test and an older resolver would belong to a finished test.
     */
    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static Uri base(String authority) {
        return Uri.parse("content://" + authority);
    }

    /** Each row of the answer, column name to text. */
    static List<Map<String, String>> rows(Uri uri, String selection, String... args) {
        // Rows keep the cursor's order, and each LinkedHashMap keeps the column order; the tests
        // rely on both when they compare toString() output.
        List<Map<String, String>> rows = new ArrayList<>();
        // A null projection asks for every column, and selection and args reach the provider
        // unchanged; the validation queries use them to carry the field name and the value. If the
        // provider answers with a null cursor, moveToNext throws and the calling test fails.
        try (Cursor cursor = resolver().query(uri, null, selection, args, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString turns every cell into text, so a stored 4 comes back as "4" and an
                    // empty cell comes back as null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    static Map<String, String> info(String authority) {
        // The info endpoint answers a single row; get(0) throws IndexOutOfBoundsException when it
        // answers none.
        return rows(SettingsProviderContract.providerInfoEndpoint(base(authority)), null).get(0);
    }

    /** The field list, by field id. */
    static Map<String, Map<String, String>> fields(String authority) {
        Map<String, Map<String, String>> fields = new LinkedHashMap<>();
        for (Map<String, String> row : rows(SettingsProviderContract.settingListUri(base(authority)), null)) {
            // The map is keyed by the id column in list order; a repeated id keeps its first
            // position but takes the later row's columns.
            fields.put(row.get("id"), row);
        }
        return fields;
    }

    /** The field list of a provider the host creates anew. */
    static Map<String, Map<String, String>> freshFields(String authority) {
        // The reset drops the providers Robolectric has registered, a 0@ proxy from
        // hostDefaultUser included, so the query below reaches a newly created provider rather
        // than one that earlier calls changed.
        ShadowContentResolver.reset();
        return fields(authority);
    }

    static String options(String authority, String field) {
        // Passes no nested name and returns the rows' toString, for example [{displayValue=10,
        // id=max}] for a field with one option and [] for a field with none.
        return rows(SettingsProviderContract.fieldOptionsUri(base(authority), null, field), null).toString();
    }

    static String value(String authority, String field) {
        // Returns the value column of the first row as text: after write(authority, "level", 4)
        // this gives "4".
        return rows(SettingsProviderContract.fieldUri(base(authority), field), null).get(0).get("value");
    }

    /** The paths of the URIs notified on the authority so far. */
    static List<String> notified(String authority) {
        List<String> paths = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver()).getNotifiedUris()) {
            // getAuthority includes any user tag, so notifications on 0@<authority> URIs are left
            // out.
            if (authority.equals(notified.uri.getAuthority())) {
                paths.add(notified.uri.getEncodedPath().substring(1));
            }
        }
        return paths;
    }

    static int write(String authority, String field, Object value) {
        // buildFieldContentValues puts the value under the key value and keeps its Java type. The
        // result is the row count the provider reports: 1 for a field write and 0 for the list URI
        // in the library test.
        return resolver().update(SettingsProviderContract.fieldUri(base(authority), field),
                SettingsProviderUtils.buildFieldContentValues(value), null, null);
    }

    /**
     * Plays the host's part for the default user's copy of the provider: URIs tagged 0@authority
     * reach the same provider, answering as the app's own (default) user; each URI it answers is
     * kept in the returned list.
     */
    static List<Uri> hostDefaultUser(String authority) {
        // Looked up once, so the proxy keeps forwarding to this instance for as long as it stays
        // registered.
        ContentProvider provider = ShadowContentResolver.getProvider(base(authority));
        // Every proxied call runs under the uid read here, so call this before switching the
        // process to another user.
        int defaultUid = Process.myUid();
        List<Uri> answered = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal("0@" + authority, new ContentProvider() {
            private <T> T asDefaultUser(Uri uri, Supplier<T> call) {
                int uid = Process.myUid();
                ShadowProcess.setUid(defaultUid);
                // The URI is recorded before the call, so a URI whose call throws is still listed.
                answered.add(uri);
                try {
                    return call.get();
                } finally {
                    ShadowProcess.setUid(uid);
                }
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The URI reaches the provider with its 0@ tag unchanged; only the uid differs.
                return asDefaultUser(uri, () -> provider.query(uri, projection, selection, args, order));
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return asDefaultUser(uri, () -> provider.update(uri, values, selection, args));
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            // Only query and update are forwarded; insert, delete and getType answer null or 0
            // without reaching the provider.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }
        });
        // The list is live: it grows with each proxied call made after this method returns.
        return answered;
    }
}
