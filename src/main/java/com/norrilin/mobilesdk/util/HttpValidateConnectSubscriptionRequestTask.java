/*
 * Fetches subscription details with an authenticated GET off the main thread. validateSubscription
 * joins baseUrl and path into the URL, sends Basic credentials from username and password, and
 * returns the response body text. Any exception becomes its message with resultCode 4. The string
 * is handed with resultCode to the public listener in onPostExecute.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * Request to get Subscription info
 */

public class HttpValidateConnectSubscriptionRequestTask extends AsyncTask {

    private String path;
    private Context context;
    private String username;
    private String password;
    private String baseUrl;

    /**
     * Set to 0 when offline and to 4 on any exception; on success it keeps whatever value it
     * already holds.
     */
    private int resultCode;

    private final static String TAG = HttpValidateConnectSubscriptionRequestTask.class.getName();
    public NetworkListener listener;

    protected String validateSubscription(String... urls) {

        // Check network connectivity
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();
        Formatter formatter = new Formatter();
        try {
            // Plain string concatenation, so path must carry its own leading separator when
            // baseUrl does not end with one.
            String urlParameters = baseUrl + path;
            String credentials = Credentials.basic(username, password);
            Request request = new Request.Builder()
                    .header("Authorization", credentials)
                    .addHeader("Accept", "application/json")
                    .url(urlParameters)
                    .build();

            Response response = client.newCall(request).execute();

            // The status code is not checked, so an error reply's body is returned as the result
            // in the same way as a successful one.
            return response.body().string();


        } catch (ProtocolException e) {
            // ProtocolException is an IOException and is caught first; all four handlers log, set
            // code 4 and return the message.
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (IOException e) {
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (ParseException e) {
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } catch (Exception e) {
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        } finally {
            // Runs on every path, including the early return from the try block.
            formatter.close();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return validateSubscription((String[]) params);
    }

    /**
     * Delivers the result to the listener.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Called on the main thread; with no listener assigned the result is dropped.
            listener.onResult(result, resultCode);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
