/*
 * Collects the document-field objects of a JSON array into a list via DocumentField.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Fields {
    public ArrayList<DocumentField> documentFields;

    private Fields() {}

    /**
     * Null or empty arrays yield null. A non-object element stops the loop through the swallowed
     * JSONException, and the partial list is returned.
     */
    public static Fields fromJson(JSONArray json) {
        Fields fields = null;
        try {
            if (json != null && json.length() > 0) {
                fields = new Fields();
                fields.documentFields = new ArrayList<DocumentField>();
                for (int x = 0; x < json.length(); x++) {
                    DocumentField field = DocumentField.fromJson(json.getJSONObject(x));
                    fields.documentFields.add(field);
                }
            }
        } catch(JSONException e) {

        }
        return fields;
    }
}
