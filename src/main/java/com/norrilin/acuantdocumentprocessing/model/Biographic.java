/*
 * Parses a biographic JSON object into a Biographic, passing its date fields through
 * Utils.parseDate.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Biographic {

    private Biographic() {}

    /**
     * The result is created first, so a JSONException from the strict Age read, the only read here
     * that raises one, is caught and a non-null Biographic is still returned.
     */
    public static Biographic fromJson(JSONObject json) {
        Biographic biographic = new Biographic();
        try {
            int age = json.has("Age") ? json.getInt("Age") : 0;
            String birthDate = Utils.parseDate(Utils.optString(json, "BirthDate"));
            String expirationDate = Utils.parseDate(Utils.optString(json, "ExpirationDate"));
            String fullName = Utils.optString(json, "FullName");
            int gender = json.has("Gender") ? Utils.optInt(json, "Gender") : 0;
            String photo = json.has("Photo") ? Utils.optString(json, "Photo") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return biographic;
    }
}
