/*
 * Parses a device-type JSON object into a DeviceType.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class DeviceType {

    private DeviceType() {}

    /**
     * Null input returns null. All reads go through Utils helpers, so missing or mistyped keys
     * fall back to empty strings and 0 without throwing.
     */
    public static DeviceType fromJson(JSONObject json) {
        DeviceType deviceType = null;
        if (json != null) {
            deviceType = new DeviceType();
            String manufacturer = Utils.optString(json, "Manufacturer");
            String model = Utils.optString(json, "Model");
            int sensorType = json.has("SensorType") ? Utils.optInt(json, "SensorType") : 0;
        }
        return deviceType;
    }
}
