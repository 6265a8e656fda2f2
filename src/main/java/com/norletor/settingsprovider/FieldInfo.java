/*
 * Describes one settings field: a fixed id and Type, a mutable set of FieldFlag values, and an
 * optional display type, choices map and lockdown behavior, with subclasses supplying the
 * category. Subclasses can force validation by overriding isOverrideValidationRequired. Both
 * isValidationRequired and getFlags consult it, so the encoded flags reflect that rule even when
 * RequiresValidation was never set directly.
 */
package com.norletor.settingsprovider;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class FieldInfo {
	private final String id;
	protected final Type type;
	private final Set<SettingsContract.FieldFlag> flags = new HashSet<>();
	private String displayType;
	protected Map<String, Object> choices;
	protected LockdownBehavior lockdownBehavior = LockdownBehavior.Disabled;
	
	protected FieldInfo(String id, Type type, SettingsContract.FieldFlag... flags) {
		this.id = id;
		this.type = type;
		
		Collections.addAll(this.flags, flags);
	}
	
	public abstract String getCategory();

	public boolean isDisabled() {
		return flags.contains(SettingsContract.FieldFlag.Disabled);
	}
	
	/**
	 * When a subclass forces validation, this adds RequiresValidation to the stored set as a side
	 * effect, so it stays there for later calls. The whole set is then packed with
	 * FieldFlag.encode.
	 */
	public int getFlags() {
		if(isOverrideValidationRequired()) {
			flags.add(SettingsContract.FieldFlag.RequiresValidation);
		}
		return SettingsContract.FieldFlag.encode(flags);
	}
	
	protected boolean isOverrideValidationRequired() {
		return false;		
	}
	
	public boolean isValidationRequired() {
		return flags.contains(SettingsContract.FieldFlag.RequiresValidation) || isOverrideValidationRequired();
	}
	
	/**
	 * Replaces the whole set; a null array or no arguments leaves it empty.
	 */
	public void setFlags(SettingsContract.FieldFlag... flags) {
		this.flags.clear();
		if(flags != null) {
			Collections.addAll(this.flags, flags);
		}
	}	
	
	protected void setDisplayType(String type) {
		this.displayType = type;
	}
	
	public void setFlag(SettingsContract.FieldFlag flag, boolean set) {
		if(set) {
			flags.add(flag);
		} else {
			flags.remove(flag);
		}
	}
	
	public Map<String, Object> getChoices() {
		return choices;
	}
	
	public String getID() { return id; }
	public Type getType() { return type; }
	public String getDisplayType() { return displayType; }

	public LockdownBehavior getLockdownBehavior() {
		return lockdownBehavior;
	}

	public void setLockdownBehavior(LockdownBehavior lockdownBehavior) {
		this.lockdownBehavior = lockdownBehavior;
	}

	public enum Type {
		String,
		Boolean,
		Number,
		Choice,
		Action;

		public boolean hasValue() {
			return this != Action;
		}

		/**
		 * Only Boolean rejects options; Action has no value but can still carry options.
		 */
		public boolean allowsOptions() {
			return this == Choice || this == Action || this == Number || this == String;
		}
	}

	@Override
	public String toString(){
		return "Field: " + id + " (Category: "+getCategory() + ") " + type + " " + (isDisabled()?"Disabled":"Enabled");
	}
}
