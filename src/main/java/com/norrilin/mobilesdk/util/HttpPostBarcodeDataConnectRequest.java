package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Formatter;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 
 * @see Sends a POST request with barcode data to the server.
 * 
 * 
 */
public class HttpPostBarcodeDataConnectRequest extends AsyncTask {
    /** CLASS VARIABLES **/
    /**
     * Log tag.
     */
    private final static String logTag = HttpPostBarcodeDataConnectRequest.class.getName();
    private Context context;
    /**
     * Empty defaults keep the URL and body builders from seeing null unless the constructor passes
     * null.
     */
    private String baseUrl = "";
    private String barcodeData= "";
    private String username = "";
    private String password = "";
    private String documentId = "";
    public NetworkListener listener;
    /**
     * Starts at 200 and changes when an exception is caught or the server answers with an
     * unsuccessful HTTP status.
     */
    private int errorCode = 200;

    /**
     * Constructor builds an object with context, barcode data and credentials.
     * 
     * @param context
     * @param data The barcode data to post
     * @param username: The username for the basic authentication
     * @param password: The password for the basic authentication
     * @param documentId: This will go as part of the url of the webservice
     * 
     */
    public HttpPostBarcodeDataConnectRequest(Context context, String data, String username, String password, String documentId) {
        this.context = context;

        this.username = username;
        this.password = password;
        this.documentId = documentId;
        this.barcodeData = data;
    }
    

    /**
     * postBarcodeData()
     * 
     * @see Creates a POST HTTP request with the barcode data and hands it to the server
     * @param params String array of data to attach to the request
     * @return returns a String containing either the response body or an error message if the request fails
     */
    protected String postBarcodeData(String... params) {

        if(!Utils.isNetworkConnected(context))
        {
            this.errorCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        OkHttpClient client = new OkHttpClient();

        // Without a charset in the media type, OkHttp encodes the barcode string as UTF-8.
        MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE, this.barcodeData);


        Formatter formatterUricomponentEncoder = new Formatter();

        try {

            // The data type is fixed at 0 and sent as a query parameter.
            String dataType = "0";

            // Create a formatted  url
            String strFormattedUrl= this.baseUrl + "/Document/" + this.documentId + "/Data?type=" + dataType;
            
            String authString = Credentials.basic(username, password);
            Request request = new Request.Builder()
                      .header("Authorization", authString)
                      .addHeader("Accept", "application/json")
                      .url(strFormattedUrl)
                      .post(requestBody)
                      .build();
         
            Response response = client.newCall(request).execute();
            
            // The body is returned for any HTTP status; an unsuccessful status is reported as the
            // error code.
            if (!response.isSuccessful()) {
                this.errorCode = response.code();
            }
            String body = response.body().string();
            return body;
        }
        catch (ProtocolException e) {
            // ProtocolException extends IOException, so it must stay above the IOException catch
            // to be reached.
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
			// Also catches runtime exceptions thrown inside the try, so the task always returns a
			// string and reports code 4.
			Utils.logMessage(logTag, "failed: "
                    + e.getMessage());
            this.errorCode = 4;
            return e.getMessage();
        } finally {
        	formatterUricomponentEncoder.close();
		}
    }
    
    // =======================
    // Setter Methods 
    ///========================
    public void setListener( NetworkListener listener ) {
        this.listener = listener;
    }
    
    public void setBaseUrl( String url ) {
        this.baseUrl = url;
    }
	
    /**
     * deliverResult()
     * 
     * @see Sends the result back to the callback
     * @param result
     */
    protected void deliverResult(String result){
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, errorCode);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires execution with a String array, as the process task does with new
        // String[0].
        return postBarcodeData((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String)result);
    }
    
}
