package com.norrilin.mobilesdk.util;

import android.content.Context;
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
 * @see Sends a DELETE request for a document to the server.
 * 
 * 
 */
public class HttpDeleteInstanceConnectRequest extends AsyncTask {
    /** CLASS VARIABLES **/
    /**
     * Log tag.
     */
    private final static String logTag = HttpPostBarcodeDataConnectRequest.class.getName();
    private Context context;
    private String documentId;
    public NetworkListener listener;
    /**
     * Set to 0 when offline and 4 on any thrown failure; a completed call leaves it unchanged.
     */
    private int errorCode;
    private String baseUrl;
    private String username;
    private String password;

    public HttpDeleteInstanceConnectRequest(Context context, String documentId, String username, String password, String baseUrl) {
        this.context = context;
        this.documentId = documentId;
        this.username = username;
        this.password = password;
        this.baseUrl = baseUrl;
    }

    /**
     * deleteDocument()
     * 
     * @see Creates a DELETE HTTP request for the document and hands it to the server
     * @param params String array of data to attach to the request
     * @return returns a String containing either the response body or an error message if the request fails
     */
    protected String deleteDocument(String... params) {

        // Checked first so no request is built when offline; the listener then gets a fixed error
        // token instead of a body.
        if(!Utils.isNetworkConnected(context))
        {
            this.errorCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();
        Formatter formatterUricomponentEncoder = new Formatter();

        try {

            // The document id is appended unencoded, so it must already be URL-safe.
            String strFormattedUrl= this.baseUrl + "/Document/" + this.documentId;
            
            String authString = Credentials.basic(username, password);
            Request request = new Request.Builder()
                      .header("Authorization", authString)
                      .addHeader("Accept", "application/json")
                      .url(strFormattedUrl)
                      .delete()
                      .build();
         
            Response response = client.newCall(request).execute();
            
            // The body is returned for any HTTP status, so an error reply reaches the listener as
            // text without changing errorCode.
            String body = response.body().string();
            return body;
        }
        catch (ProtocolException e) {
            Utils.logMessage(logTag, "failed: "
                    + e.getMessage());
            this.errorCode = 4;
            return e.getMessage();
        } catch (IOException e) {
        	 Utils.logMessage(logTag, "failed: "
                     + e.getMessage());
             this.errorCode = 4;
             return e.getMessage();
		} catch (android.net.ParseException e) {
			 Utils.logMessage(logTag, "failed: "
                     + e.getMessage());
             this.errorCode = 4;
             return e.getMessage();
		} catch (Exception e) {
			Utils.logMessage(logTag, "failed: "
                    + e.getMessage());
            this.errorCode = 4;
            return e.getMessage();
        } finally {
        	formatterUricomponentEncoder.close();
		}
    }
    
    /**
     * deliverResult()
     * 
     * @see Sends the result back to the callback
     * @param result
     */
    protected void deliverResult(String result){
        // The base AsyncTask handler does nothing; the listener call is what delivers the result.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, errorCode);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires the task to be executed with a String array, as new String[0]; an
        // Object[] would throw ClassCastException.
        return deleteDocument((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread, so the listener is always invoked there.
        deliverResult((String)result);
    }
    
}
