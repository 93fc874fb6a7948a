/*
 * Checks a licence key with the service. validateLicense fills the host into a URL template and
 * sends the key in a "LicenseKey" Authorization header over HttpURLConnection. It reads the whole
 * reply line by line and returns it as one string, or the exception message with resultCode 4.
 * setHost and setLicenseKey must be called before execute, since the request reads those fields on
 * the worker thread. The result reaches the listener through onPostExecute.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Formatter;

/**
 *
 *
 * Request to validate License key
 *
 */

public class HttpValidateLicenseRequestTask extends AsyncTask {

    /**
     * Read from the system property when each task is constructed, falling back to the built-in
     * template; the template needs one %s, which Formatter replaces with host.
     */
    private String urlTemplate = System.getProperty(URL_TEMPLATE_SETTING, "https://%s/CSSNService/CardProcessor/GetLicenseDetails");
    /** Setting (system property) that replaces the licence service's URL template. */
    public static final String URL_TEMPLATE_SETTING = "norrilin.licenseUrlTemplate";
    private Context context;
    private String host = "";
    private String licenseKey = "";
    /**
     * Stays 200 when the reply is read without error; set to 0 when offline and 4 on any
     * exception.
     */
    private int resultCode = 200;

    private final static String TAG = HttpValidateLicenseRequestTask.class.getName();
    public NetworkListener listener;

    /* Request to validate License key
       @param context
     */
    public HttpValidateLicenseRequestTask(Context context) {
        this.context = context;
    }

    protected String validateLicense(String... urls) {

        // Check network connectivity
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        // Closed in the finally block on every path.
        Formatter formatter = new Formatter();
        HttpURLConnection connection = null;
        try {
            // The host set by setHost replaces the %s of the template.
            String urlParameters = formatter.format(urlTemplate, host).toString();
            // Unlike HttpProcessImageRequestTask, line breaks in the encoded key are not stripped
            // here.
            String authString = "LicenseKey " + Encoding.encode(licenseKey.getBytes());
            URL url = new URL(urlParameters);
            connection = (HttpURLConnection) url.openConnection();
            // No method is set, so HttpURLConnection sends its default GET.
            connection.setRequestProperty("Authorization", authString);

            // For HTTP error statuses HttpURLConnection throws from getInputStream, so those
            // replies go to the IOException handler and yield code 4.
            BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
                // Each line gets "\n" appended whatever its original ending was, so a non-empty
                // result always ends with a newline.
                sb.append("\n");
            }
            br.close();
            return sb.toString();

        } catch (ProtocolException e) {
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
            // Disconnecting releases the connection on both success and failure; connection stays
            // null if the failure happened before openConnection.
            formatter.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return validateLicense((String[]) params);
    }

    /**
     * Sets the listener for this task.
     */
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before execute; it fills the template's %s.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Must be set before execute; getBytes() on a null key would throw inside the try and produce
     * code 4.
     */
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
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
