/*
 * Parses a device JSON object and, when it has a Type object, passes it to DeviceType.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    private Device() {}

    /**
     * Null input returns null. The two reader flags use the strict getBoolean, so a non-boolean
     * value throws a JSONException, which is caught, and the device already created is returned.
     * SerialNumber defaults to an empty string.
     */
    public static Device fromJson(JSONObject json) {
        Device device = null;
        try {
            if (json != null) {
                device = new Device();
                boolean hasContactlessChipReader = json.has("HasContactlessChipReader") ? json.getBoolean("HasContactlessChipReader") : false;
                boolean hasMagneticStripeReader = json.has("HasMagneticStripeReader") ? json.getBoolean("HasMagneticStripeReader") : false;
                String serialNumber = Utils.optString(json, "SerialNumber");
                JSONObject deviceTypeObject = Utils.optJsonObject(json, "Type");
                if (deviceTypeObject != null) {
                    DeviceType deviceType = DeviceType.fromJson(deviceTypeObject);
                }
            }
        } catch(JSONException e) {

        }
        return device;
    }
}
