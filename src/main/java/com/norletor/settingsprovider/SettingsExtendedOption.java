/*
 * Holds an id plus a string-keyed map of attributes that subclasses fill through setString.
 * serialize flattens this map into a fresh one, optionally with dotted key prefixes.
 */
package com.norletor.settingsprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsExtendedOption {
	
	private Map<String, Object> fields = new HashMap<>();
	private final String id;

	protected SettingsExtendedOption(){
		this.id = "non-unique";
	}

	/**
	 * Keeps the caller's map itself rather than a copy and writes the id into it under "id", so
	 * later changes on either side are shared.
	 */
	public SettingsExtendedOption(String id, Map<String, Object> fields){
		this.id = id;
		this.fields = fields;
		this.fields.put("id",id);
	}

	public SettingsExtendedOption(String id){
		this(id, new HashMap<String,Object>());
	}

	public String getID(){
		return this.id;
	}

	protected void setString(String option, String value){
		fields.put(option, value);
	}

	protected String getString(String optionTag){
		Object v = fields.get(optionTag);
		
		if(v == null) {
			return null;
		}
		
		return v.toString();
	}

	public Set<String> getKeySet(){
		return fields.keySet();
	}	

	public Map<String, Object> serialize(){
		Map<String, Object> serialized =  new HashMap<String, Object>();

		serializeWithPrefix(this, null, serialized);
		
		return serialized;
	}	

	/**
	 * With prefix "opt", the key "id" becomes "opt.id"; a null prefix copies keys unchanged, and a
	 * null option adds nothing.
	 */
	protected void serializeWithPrefix(SettingsExtendedOption option, String prefix, Map<String, Object> map ) {
		if(option == null){
			return;
		}

		for(Map.Entry<String, Object> entry : option.fields.entrySet()) {
			if(prefix != null) {
				map.put(prefix + "." + entry.getKey(), entry.getValue());
				continue;
			} 

			map.put(entry.getKey(), entry.getValue());
		}
	}
}
