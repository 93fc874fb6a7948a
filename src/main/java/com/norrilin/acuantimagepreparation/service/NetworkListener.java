/*
 * Receives a response string and HTTP status code from ConnectInitializationWS.
 */
package com.norrilin.acuantimagepreparation.service;

@Deprecated
public interface NetworkListener {
    @Deprecated
    void onResponse(String response, int statusCode);
}
