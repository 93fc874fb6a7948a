/*
 * Collects the data-field objects of a JSON array into a list via DataField.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DataFields {
    public ArrayList<DataField> fields;

    private DataFields() {}

    /**
     * Null or empty arrays yield null, never an empty list. A non-object element ends the loop
     * through the swallowed JSONException, leaving a partial list.
     */
    public static DataFields fromJson(JSONArray json) {
        DataFields dataFields = null;
        try {
            if (json != null && json.length() > 0) {
                dataFields = new DataFields();
                dataFields.fields = new ArrayList<DataField>();
                for (int x = 0; x < json.length(); x++) {
                    DataField field = DataField.fromJson(json.getJSONObject(x));
                    dataFields.fields.add(field);
                }
            }
        } catch(JSONException e) {

        }
        return dataFields;
    }
}
