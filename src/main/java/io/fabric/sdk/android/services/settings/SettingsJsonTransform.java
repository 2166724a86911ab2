package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.services.common.CurrentTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the settings from JSON
 */
public interface SettingsJsonTransform {
    /**
     * Parses the settings from JSON
     * @param currentTimeProvider the current time
     * @param json the settings as JSON
     * @return the settings built from the JSON
     * @throws JSONException - the JSON can't be parsed
     */
    SettingsData buildFromJson( CurrentTimeProvider currentTimeProvider, JSONObject json) throws JSONException;
}
