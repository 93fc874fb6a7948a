/*
 * Parses a document-element JSON object, passing a nested Rectangle object to
 * RegionRectangle.fromJson.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class DocumentElement {

    private DocumentElement() {}

    /**
     * Null input returns null. No read here throws: Utils helpers return defaults, and
     * RegionRectangle.fromJson is reached only when Rectangle exists and is a JSON object, since
     * optJsonObject returns null for any other value.
     */
    public static DocumentElement fromJson(JSONObject json) {
        DocumentElement documentElement = null;
        if (json != null) {
            documentElement = new DocumentElement();
            int documentElementType = json.has("DocumentElement") ? Utils.optInt(json, "DocumentElement") : 0;
            String id = Utils.optString(json, "Id");
            String imageReference = Utils.optString(json, "ImageReference");
            String key = Utils.optString(json, "Key");
            if (json.has("Rectangle")) {
                 JSONObject rectangleObject = Utils.optJsonObject(json, "Rectangle");
                if (rectangleObject != null) {
                    RegionRectangle rectangle = RegionRectangle.fromJson(rectangleObject);
                }
            }
        }
        return documentElement;
    }
}
