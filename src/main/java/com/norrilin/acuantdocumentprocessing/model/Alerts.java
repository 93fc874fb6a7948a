/*
 * Wraps a JSON array of alert objects as a list of Action values built by Action.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Alerts {
    public ArrayList<Action> actions;

    private Alerts() {}

    /**
     * Null or empty arrays give null. A non-object element throws a JSONException, which is
     * swallowed, and the list is returned filled up to that element.
     */
    public static Alerts fromJson(JSONArray json) {
        Alerts alerts = null;
        try {
            if (json != null && json.length() > 0) {
                alerts = new Alerts();
                alerts.actions = new ArrayList<Action>();
                for (int x = 0; x < json.length(); x++) {
                    Action action = Action.fromJson(json.getJSONObject(x));
                    alerts.actions.add(action);
                }
            }
        } catch(JSONException e) {

        }
        return alerts;
    }
}
