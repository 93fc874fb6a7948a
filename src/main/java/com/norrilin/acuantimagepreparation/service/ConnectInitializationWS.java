/*
 * Runs a single authenticated HTTP request off the main thread and reports the outcome to a
 * NetworkListener. doInBackground builds the URL from a format string and one argument, sends a
 * Basic Authorization header, and records the status code and a message in fields. onPostExecute
 * then hands those two fields to the listener on the UI thread. The message is the server's status
 * text, the response body when the status is 200, or an exception message when the request fails.
 */
package com.norrilin.acuantimagepreparation.service;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;

@Deprecated
public class ConnectInitializationWS extends AsyncTask{
    private String username;
    private String password;
    private NetworkListener listener;
    private String urlFormat;
    private String urlArgument;
    /**
     * Written in the background step and read in onPostExecute; it stays 0 if the request failed
     * before a status line arrived.
     */
    private int responseCode;
    private String responseMessage;

    public ConnectInitializationWS(String username, String password, String urlFormat, String urlArgument, NetworkListener listener) {
        this.username = username;
        this.password = password;
        this.urlFormat = urlFormat;
        this.urlArgument = urlArgument;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // The format gets one argument, so for example "a%sb" with "x" becomes "axb".
            String urlString = new Formatter().format(urlFormat, urlArgument).toString();
            String credentials = username + ":" + password;
            // NO_WRAP keeps the encoded value on one header line; for example, "u:p" encodes to
            // "dTpw".
            String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestProperty("Authorization", basicAuth);
                urlConnection.setRequestProperty("Accept", "application/json");
                // addRequestProperty adds a second value rather than replacing the first, so both
                // Cache-Control directives are sent.
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
                urlConnection.addRequestProperty("Cache-Control", "max-age=0");
                urlConnection.setUseCaches(false);
                urlConnection.setReadTimeout(60 * 1000);
                urlConnection.setConnectTimeout(60 * 1000);
                // Reading the status code is the call that actually sends the request, so network
                // failures surface here and go to the outer catch.
                responseCode = urlConnection.getResponseCode();
                responseMessage = urlConnection.getResponseMessage();
                // Only a 200 response replaces the status text with the body; any other code, such
                // as 404, reports the server's reason phrase instead.
                if(responseCode == 200){
                    BufferedReader responseStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String responeLine = null;
                    StringBuffer responseBuffer = new StringBuffer();
                    // readLine strips line terminators, so a multi-line body is joined into one
                    // string with no newlines.
                    while ((responeLine = responseStream.readLine()) != null ) {
                        responseBuffer.append(responeLine);
                    }
                    responseStream.close();
                    responseMessage = responseBuffer.toString();
                }
            } catch (Exception ex){
                // Rethrowing lets the finally block disconnect before the outer catch stores the
                // exception message.
                throw ex;
            }
            finally {
                urlConnection.disconnect();
            }
        }catch(Exception ex){
            responseMessage = ex.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // AsyncTask calls this on the UI thread after doInBackground; a null listener would throw
        // here.
        listener.onResponse(responseMessage, responseCode);
    }
}
