/*
 * Builds a FieldInfo whose name, category and texts come from Android string resources, configured
 * by chaining the with… methods after construction, each returning the same instance. A resource
 * id of 0 means unset: the text getters then fall back to stored strings or null, and the name
 * falls back to the field id. A validation callback, when present, makes
 * isOverrideValidationRequired true, which FieldInfo turns into the RequiresValidation flag.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.validation.FieldValidationCallback;

import java.util.LinkedHashMap;

public class FieldInfoResource extends FieldInfo {
	
	private final int catResID;	
	private int resID;
	private Object defaultValue;

	private int summaryResID;
	private String summaryString;
	private int headerResID;
	private String headerString;
	private int footerResID;
	private String footerString;

	private String nameString;
	private FieldValidationCallback validationCallback;
	private final Resources res;
	
	private ResourceID iconID;
	
	private boolean queryDefaultUser;

	public FieldInfoResource(Context ctxt, String id, Type type, int resID, int catResID) {
		this(ctxt.getResources(), id, type, resID, catResID);
	}
	
	public FieldInfoResource(Resources res, String id, Type type, int resID, int catResID) {
		super(id, type);
		this.res = res;
		this.resID = resID;
		this.catResID = catResID;
	}
	
	public FieldInfoResource withFlags(SettingsContract.FieldFlag... flags) {
		super.setFlags(flags);
		return this;
	}
	
	public FieldInfoResource withDisplayType(String type) {
		super.setDisplayType(type);
		return this;
	}
	
	/**
	 * Clears any stored summary string, so passing 0 makes getSummary return null.
	 */
	public FieldInfoResource withSummary(int resID) {
		this.summaryResID = resID;
		this.summaryString = null;
		return this;
	}
	
	public FieldInfoResource withLockdownBehavior(LockdownBehavior behavior) {
		super.setLockdownBehavior(behavior);
		return this;
	}
	
	public final FieldInfoResource withQueryDefaultUser() {		
		queryDefaultUser = true;
		return this;
	}    
	
	/**
	 * The callback judges candidate values, and its presence makes the field require validation.
	 */
	public FieldInfoResource withValidationCallback(FieldValidationCallback callback) {
		this.validationCallback = callback;
		return this;
	}

	public final boolean isQueryDefaultUser() {		
		return queryDefaultUser;
	}

	/**
	 * Looked up from res on each call; a catResID of 0 gives null.
	 */
	public String getCategory() {
		if(catResID != 0) {
			return res.getString(catResID);
		}
		return null;
	}
	
	/**
	 * The LinkedHashMap keeps options in insertion order, and re-adding an id replaces its value
	 * but keeps its first position. Boolean fields throw IllegalArgumentException. Example: adding
	 * "low"→1 and then "high"→2 yields choices {low=1, high=2}.
	 */
	public FieldInfoResource addSimpleOption(String id, long value) {	
		if(!type.allowsOptions()) {
			throw new IllegalArgumentException("Field " + this.getID() + " cannot add options because it is of type " + type);
		}
		
		if(choices == null) {
			choices = new LinkedHashMap<>();
		}
		
		choices.put(id, value);
		return this;
	}
	
	public FieldValidationCallback getValidationCallback() {
		return this.validationCallback;
	}
	
	protected boolean isOverrideValidationRequired() {
		return validationCallback != null;		
	}
	
	/**
	 * Tries the resource first, then nameString, then the id: with resID 0 and no name string set,
	 * a field "wifi" is named "wifi".
	 */
	public String getName() {
		if(this.resID != 0) {
			return res.getString(resID);
		} else if(nameString != null) {
			return nameString;
		} else {
			return getID();
		}
	}
	
	public String getSummary() { return getStringValue(summaryResID, summaryString); }
	public String getHeader() { return getStringValue(headerResID, headerString); }
	public String getFooter() { return getStringValue(footerResID, footerString); }

	/**
	 * A nonzero resID always wins over str, even when str is set.
	 */
	private String getStringValue(int resID, String str) {
		if(resID != 0) {
			return res.getString(resID);
		} else {
			return str;
		}
	}
	
	public Object getDefaultValue() { return this.defaultValue; }	
	public ResourceID getIconResource() { return this.iconID; }

}
