/*
 * Abstract hook that checks one named field's value and returns a ValidationResponse.
 */
package com.norletor.settingsprovider.validation;

public abstract class FieldValidationCallback {
    public abstract ValidationResponse validateField(String fieldName, Object fieldValue);
}
