/*
 * Turns one alert JSON object into an Action; Alerts calls it for each array element.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class Action {

    private Action() {}

    /**
     * Null input returns null; otherwise a new Action comes back. Each key is read through
     * Utils.optString, so absent keys never throw.
     */
    public static Action fromJson(JSONObject json) {
        if (json != null) {
            Action action = new Action();
            String actions = Utils.optString(json, "Actions");
            String description = Utils.optString(json, "Description");
            String disposition = Utils.optString(json, "Disposition");
            String id = Utils.optString(json, "Id");
            String information = Utils.optString(json, "Information");
            String key = Utils.optString(json, "Key");
            String name = Utils.optString(json, "Name");
            String result = Utils.optString(json, "Result");
            return action;
        }
        return null;
    }
}
