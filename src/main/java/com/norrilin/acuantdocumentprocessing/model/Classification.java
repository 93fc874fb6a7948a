/*
 * Reads a classification JSON object and hands its Type object to Type.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Classification {
    public Type type;

    private Classification() {}

    /**
     * Reads are strict and happen in order. A missing or non-integer Mode throws before Type is
     * reached, and the catch returns the classification with type still null. A missing Type
     * likewise leaves type null.
     */
    public static Classification fromJson(JSONObject json) {
        Classification classification = new Classification();
        int mode = 0;
        boolean orientationChanged = false;
        boolean isPresentationChanged = false;

        try {
            mode = json.getInt("Mode");
            orientationChanged = json.has("OrientationChanged") ? json.getBoolean("OrientationChanged") : false;
            isPresentationChanged = json.has("PresentationChanged") ? json.getBoolean("PresentationChanged") : false;
            JSONObject typeObject = json.getJSONObject("Type");
            if (typeObject != null) {
                classification.type = Type.fromJson(typeObject);
            }

        } catch (JSONException e) {

        }
        return classification;
    }
}
