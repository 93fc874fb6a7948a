/*
 * Parses one document-field JSON object and keeps its DataFieldReferences array as a list of
 * strings; Fields calls it for each array element.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentField {
    /**
     * Null when the JSON has no DataFieldReferences or an empty array; it is never an empty list.
     */
    public ArrayList<String> dataFieldReferences;

    private DocumentField() {}

    /**
     * Null input returns null. DataSource and IsImage use strict getters, so a wrong type throws a
     * JSONException before the references are read, and the catch returns the field with
     * dataFieldReferences still null. An error inside the loop leaves a partly filled list.
     */
    public static DocumentField fromJson(JSONObject json) {
        DocumentField documentField = null;
        try {
            if (json != null) {
                documentField = new DocumentField();
                int dataSource = json.has("DataSource") ? json.getInt("DataSource") : 0;
                String description = Utils.optString(json, "Description");
                String id = Utils.optString(json, "Id");
                boolean isImage =  json.has("IsImage") ? json.getBoolean("IsImage") : false;
                String key = Utils.optString(json, "Key");
                String name = Utils.optString(json, "Name");
                String regionReference = Utils.optString(json, "RegionReference");
                String type = Utils.optString(json, "Type");
                String value = Utils.optString(json, "Value");
                JSONArray dataFieldReferencesArray = Utils.optJsonArray(json,"DataFieldReferences");
                if (dataFieldReferencesArray != null && dataFieldReferencesArray.length() > 0) {
                    documentField.dataFieldReferences = new ArrayList<String>();
                    for (int y=0; y<dataFieldReferencesArray.length(); y++) {
                        documentField.dataFieldReferences.add(dataFieldReferencesArray.getString(y));
                    }
                }
            }
        } catch(JSONException e) {

        }
        return documentField;
    }
}
