/*
 * Keeps a process-wide ManageApp reachable through getInstance and offers readByteArray for
 * turning JSON number arrays into bytes. A plain instance exists from class load, and onCreate
 * swaps in the instance the Android framework creates.
 */
package com.norrilin.mobilesdk.util;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Global application context
 *
 */
public class ManageApp extends Application {

    /**
     * Until onCreate runs, getInstance returns this plain object, which the framework has not
     * attached to any context.
     */
    private static ManageApp instance = new ManageApp();
    private final static String TAG = ManageApp.class.getName();

    public static ManageApp getInstance() {
        if (instance == null) {
            instance = new ManageApp();
        }
        return instance;
    }

    /**
     * Each integer is cast to byte, keeping its low 8 bits, so 200 becomes -56. A missing or
     * non-array name returns null; a bad element returns the array filled up to that point, zeros
     * after.
     */
    public byte[] readByteArray(JSONObject jo, String name) {
        byte[] result = null;
        try {
            JSONArray array = jo.getJSONArray(name);

            result = new byte[array.length()];

            for (int i = 0; i < array.length(); i++) {
                result[i] = (byte) array.getInt(i);
            }
        } catch (JSONException e) {
            Utils.logMessage(TAG, e.getMessage());
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the eagerly created instance with the framework one, so later getInstance calls
        // return this object.
        instance = this;
    }

}
