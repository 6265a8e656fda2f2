/*
 * Holds one validation outcome: a response type fixed at construction, plus a parameter map that
 * encode exposes.
 */
package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.HashMap;
import java.util.Map;

public class ValidationResponse {

    /**
     * Starts empty and is protected, so subclasses can add entries.
     */
    protected Map<String, Object> parms = new HashMap<>();
    private final ValidationContract.ResponseType type;

    public ValidationResponse(ValidationContract.ResponseType responseType) {
        this.type = responseType;
    }

    public ValidationContract.ResponseType getResponse() {
        return this.type;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter this response.
     */
    public Map<String, Object> encode() {
        return parms;
    }
}
