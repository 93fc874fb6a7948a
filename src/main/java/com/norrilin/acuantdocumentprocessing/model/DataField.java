/*
 * Parses one data-field JSON object; DataFields calls it for each array element.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataField {

    private DataField() {}

    /**
     * Null input returns null. Every key except Reliability is read through Utils helpers and
     * cannot throw. A non-numeric Reliability raises a JSONException, which is caught, and the
     * field already created is returned. RegionOfInterest.fromJson receives null when that key is
     * absent or not an object.
     */
    public static DataField fromJson(JSONObject json) {
        DataField field = null;
        try {
            if (json != null) {
                field = new DataField();
                int dataSource = json.has("DataSource")? Utils.optInt(json, "DataSource") : 0;
                String description = Utils.optString(json, "Description");
                String id = Utils.optString(json, "Id");
                boolean isImage =  json.has("IsImage") ? Utils.optBoolean(json, "IsImage") : false;
                String key = Utils.optString(json, "Key");
                RegionOfInterest regionOfInterest = RegionOfInterest.fromJson(Utils.optJsonObject(json, "RegionOfInterest"));
                String regionReference = Utils.optString(json, "RegionReference");
                double reliability = json.has("Reliability") ? json.getDouble("Reliability") : 0.0;
                String type = Utils.optString(json, "Type");
                String value = Utils.optString(json, "Value");
            }
        } catch(JSONException e) {

        }
        return field;
    }
}
