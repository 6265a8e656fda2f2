/*
 * Wraps an id and one display string, kept under the "displayValue" key of the inherited field map
 * and taken either from a string resource or from a value's toString.
 */
package com.norletor.settingsprovider;

import android.content.Context;

public class BasicSettingOption extends SettingsExtendedOption {

    public BasicSettingOption(Context context, String id, int displayNameResID){
        super(id);
        String displayName = context.getResources().getString(displayNameResID);
        super.setString("displayValue", displayName);
    }

    public BasicSettingOption(String id, Object value){
        super(id);
        super.setString("displayValue",value.toString());
    }

    public String getValue() {
        return getString("displayValue");
    }

    @Override
    public String toString(){
        return "Option [" + getID() + "] --> [" + getValue() +"]";
    }
}
