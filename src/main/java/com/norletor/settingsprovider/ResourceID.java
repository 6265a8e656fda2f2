/*
 * Names a resource by an optional package and a resource name, shown as "package:name", or as just
 * the name when the package is null.
 */
package com.norletor.settingsprovider;

public class ResourceID {
	private final static String[] DEF_TYPE = {"drawable", "mipmap"};
	private final String packageName;
	private final String resourceName;
	
	public ResourceID(String packageName, String resourceName){
		this.packageName = packageName;
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		if(packageName != null){
			return packageName+":"+resourceName;
		} else {
			return resourceName;
		}
	}
}
