/*
 * Parses an image JSON object into an AssureIDImage.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssureIDImage {

    private AssureIDImage() {}

    /**
     * Null input returns null. Integer and boolean keys are read with the strict getters after a
     * has check, so a present value of the wrong type throws JSONException, and the catch then
     * returns the instance already created. Id, MimeType and Uri go through Utils.optString and
     * default to empty strings.
     */
    public static AssureIDImage fromJson(JSONObject json) {
        AssureIDImage assureIDImage = null;
        try
        {
            if (json != null) {
                assureIDImage = new AssureIDImage();
                int horizontalResolution = json.has("HorizontalResolution") ? json.getInt("HorizontalResolution") : 0;
                int verticalResolution = json.has("VerticalResolution") ? json.getInt("VerticalResolution") : 0;
                int side = json.has("Side") ? json.getInt("Side") : 0;
                int light = json.has("Light") ? json.getInt("Light") : 0;
                boolean isCropped =  json.has("IsCropped") ? json.getBoolean("IsCropped") : false;
                boolean IsTampered = json.has("IsTampered") ? json.getBoolean("IsTampered") : false;
                String id = Utils.optString(json, "Id");
                String mimeType = Utils.optString(json, "MimeType");
                String uri = Utils.optString(json, "Uri");
                return assureIDImage;
            }
        }
        catch (JSONException e)
        {
            return assureIDImage;
        }
        return assureIDImage;
    }
}
