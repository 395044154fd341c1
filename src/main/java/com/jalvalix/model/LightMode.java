/*
 * Enumerates light modes, each carrying its JSON text. Gson maps it through @SerializedName and
 * Jackson through getJsonValue, so MANUAL appears as "On".
 */
package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonValue;
import com.google.gson.annotations.SerializedName;

/**
 * List of all possible light modes.
 */
public enum LightMode {

    @SerializedName("Off")
    OFF("Off"),

    @SerializedName("Auto")
    AUTO("Auto"),

    @SerializedName("On")
    MANUAL("On");

    private final String jsonValue;

    LightMode(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @JsonValue
    String getJsonValue() {
        return jsonValue;
    }
}
