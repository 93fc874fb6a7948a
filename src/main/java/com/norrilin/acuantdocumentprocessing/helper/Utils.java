/*
 * Null-tolerant JSON readers, plus date and bitmap decoding, shared by the model parsers' fromJson
 * methods. Each opt reader checks has(key) first and swallows a JSONException from a type
 * mismatch, so callers get "", false, 0 or null instead of an exception.
 */
package com.norrilin.acuantdocumentprocessing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String optString(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getString(key);
        } catch (JSONException e) {
        }
        return "";
    }

    public static boolean optBoolean(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getBoolean(key);
        } catch (JSONException e) {
        }
        return false;
    }

    public static int optInt(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getInt(key);
        } catch (JSONException e) {
        }
        return 0;
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getJSONObject(key);
        } catch (JSONException e) {
        }
        return null;
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        try {
            if (json.has(key))
                return json.getJSONArray(key);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Unlike optJsonArray, it skips the has check and relies on the exception for a missing key;
     * the outcome is the same null.
     */
    public static JSONArray getJsonArrayOrNull(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch(JSONException e) {
            return null;
        }
    }

    /**
     * Strips every "Date", "(", ")" and "/" from a string such as "/Date(0)/", parses what is left
     * as epoch milliseconds and formats it as MM-dd-yyyy in GMT, giving "01-01-1970". Null, or the
     * text "null" in any case, returns null. Any other leftover that is not a plain long throws
     * NumberFormatException.
     */
    public static String parseDate(String unformattedDate) {
        if (unformattedDate != null && !unformattedDate.equalsIgnoreCase("null") ){
            String timestamp = unformattedDate.replace("Date", "").replace(")", "").
                    replace("(", "").replace("/", "");
            if (timestamp != null) {
                Long longTimestamp = Long.parseLong(timestamp);
                Date date = new Date(longTimestamp);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                return sdf.format(date);
            }
        }
        return null;
    }

    /**
     * Decodes Base64 text to bytes and lets BitmapFactory build the image; it returns null when
     * the bytes are not a decodable image.
     */
    public static Bitmap decodeBitmap(String imageText) {
        byte[] decodedString = Base64.decode(imageText, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0,
                decodedString.length);
    }
}
