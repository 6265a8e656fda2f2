/*
 * Builds the content URIs of a settings provider by appending fixed path segments to a base URI.
 * When a section is given, it is nested as Nested/<sectionID> before Settings.
 */
package com.norletor.settingsprovider;

import android.net.Uri;

import com.norletor.settingsprovider.fields.VariableFieldAttr;

public abstract class SettingsProviderContract {	
	
	public static Uri providerInfoEndpoint(Uri baseURI) {
		return baseURI.buildUpon().appendPath("SmartSettingProviderInfoField").build();
	}
	
	public static Uri settingListUri(Uri baseUri) {
		return settingListUri(baseUri, null);
	}
	
	public static Uri settingListUri(Uri baseUri, String sectionID) {
		Uri.Builder builder = baseUri.buildUpon();
		
		if(sectionID != null) {
			builder.appendPath("Nested").appendPath(sectionID);
		}
		
		builder.appendPath("Settings");
		
		return builder.build();
	}
	
	public static Uri fieldUri(Uri baseUri, String sectionID, String fieldID) {
		Uri.Builder builder = baseUri.buildUpon();
		
		if(sectionID != null) {
			builder.appendPath("Nested").appendPath(sectionID);
		}
		
		builder.appendPath("Settings");		
		builder.appendPath(fieldID);
		
		return builder.build();
	}
	
	public static Uri fieldUri(Uri baseUri, String fieldID) {
		return fieldUri(baseUri, null, fieldID);
	}
	
	public static Uri validationUri(Uri baseURI, String sectionID) {
		Uri.Builder builder = baseURI.buildUpon();
		builder.appendPath("ValidateField");
		
		if(sectionID != null) {
			builder.appendPath(sectionID);
		}
		
		return builder.build();
	}
	
	public static Uri fieldOptionsUri(Uri baseURI, String sectionID, String fieldID) {
		return fieldUri(baseURI, sectionID, fieldID).buildUpon().appendPath("options").build();
	}
	
	/**
	 * The suffix is appended as an already-encoded path, so slashes in it form extra segments; a
	 * null attr or an empty suffix returns the plain field URI.
	 */
	public static Uri fieldAttributeURI(Uri baseUri, String sectionID, String fieldID, VariableFieldAttr attr) {
		Uri fieldUri = fieldUri(baseUri, sectionID, fieldID);
		
		String suffix = attr != null ? attr.getSuffix() : null;
		
		if(suffix != null && suffix.length() > 0) {
			return fieldUri.buildUpon().appendEncodedPath(suffix).build();
		}
		
		return fieldUri;
	}
}
