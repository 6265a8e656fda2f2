/*
 * Helpers for exchanging setting values with the provider: packing a value into ContentValues
 * under "value", tagging URIs with a user id, checking the running process's user, and reading a
 * cursor column as a typed object.
 */
package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

public abstract class SettingsProviderUtils {
	public static int DEFAULT_USER_ID = 0;
	public static int ALL_USERS_ID = -1;

	public static ContentValues buildFieldContentValues(Object object) {
		ContentValues values = new ContentValues();
		putObjectIntoContentValues(values, object, "value");

		return values;
	}

	/**
	 * Integer, Long and Boolean keep their types; anything else is cast to String, so null stores
	 * a null value and other types throw ClassCastException.
	 */
	private static void putObjectIntoContentValues(ContentValues values, Object object, String field){
		if(object instanceof Integer) {
			values.put(field, (int)object);
		} else if(object instanceof Long) {
			values.put(field, (long)object);
		} else if(object instanceof Boolean) {
			values.put(field, (boolean)object);
		} else {
			values.put(field, (String)object);
		}
	}

	public static boolean isCurrentUser(int userId) {
		return Process.myUserHandle().hashCode() == userId;
	}

	public static boolean isDefaultUser() {
		return isCurrentUser(DEFAULT_USER_ID);
	}

	public static Uri updateUriForUser(Uri uri, int userId) {
		if(TextUtils.isEmpty(uri.getUserInfo())) {
			return uri.buildUpon().encodedAuthority(userId + "@" + uri.getEncodedAuthority()).build();
		}

		return uri;
	}

	/**
	 * String, Boolean and Number hints pick the getter; Choice, Action or no hint use the column's
	 * type, which gives Integer rather than Long for integers. Boolean text is parsed, so only
	 * "true", ignoring case, gives true.
	 */
	public static Object readTypeFromCursor(Cursor cursor, FieldInfo.Type optionalHint, int columnIn) {
		if(optionalHint != null) {
			switch(optionalHint) {
				case String:
					return cursor.getString(columnIn);
				case Boolean:
					String val = cursor.getString(columnIn);
					if(val == null) {
						return null;
					} else {
						return Boolean.valueOf(val);
					}
				case Number:
					return cursor.getLong(columnIn);
				default:
					break;
			}
		}

		int type = cursor.getType(columnIn);

		switch(type) {
			case Cursor.FIELD_TYPE_INTEGER:
				return cursor.getInt(columnIn);
			case Cursor.FIELD_TYPE_FLOAT:
				return cursor.getFloat(columnIn);
			default:
				return cursor.getString(columnIn);
		}
	}
}
