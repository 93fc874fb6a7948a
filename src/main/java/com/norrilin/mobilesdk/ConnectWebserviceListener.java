package com.norrilin.mobilesdk;

/**
 * onStatus reports progress, onSuccess passes the response text, and onError passes a code and a
 * message.
 */
public interface ConnectWebserviceListener {
    /**
     * Callback to get called if request succeeded
     *
     * @param response String response from the webservice
     */
    void onSuccess(String response);

    /**
     * Callback to get called if request gets failed
     *
     * @param errorCode Error code number
     * @param error Error message
     */
    void onError(int errorCode, String error);

    /**
     * Status while connecting to the webservice
     *
     * @param status String for the status
     */
    void onStatus(String status);
}
