package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a document by id with basic authentication. It hands the body or an error token to the
 * listener on the main thread.
 */
public class HttpGetImageDataConnectRequest extends AsyncTask {

   private final static String logTag = HttpGetImageDataConnectRequest.class.getName();
   protected NetworkListener listener;
   private Context context;
   private String documentId;
   private String baseUrl;
   private String username;
   private String password;
   private OkHttpClient httpClient;
   /**
    * Starts at 200 and changes only on failure, so a fetched body is reported with 200, the value
    * the process task checks for.
    */
   private int errorCode = 200;

   /**
    * Constructor builds an object with context, document and credentials.
    * 
    * @param context
    * @param documentId
    * @param username The username for the basic authentication
    * @param password The password for the basic authentication
    */
   public HttpGetImageDataConnectRequest(Context context, String documentId, String username, String password) {
      this.context = context;
      this.documentId = documentId;
      this.username = username;
      this.password = password;
      // Replaced in fetchDocument by a client with timeouts before any request is sent.
      this.httpClient = new OkHttpClient();
   }

   /**
    * Calls the server to fetch json data for images.
    * 
    * @param params String array of data to attach to the request
    * @return returns a String containing either the jsonString containing images or an error message
    *         if the request fails
    */
   protected String fetchDocument(String... params) {
      if(!Utils.isNetworkConnected(context))
      {
         this.errorCode = 0;
         return "CSSNProcessingErrorCouldNotReachServer";
      }

      try {

         String authHeader = Credentials.basic(this.username, this.password);
         // baseUrl must be set through setBaseUrl before execute; if it is not, the URL begins
         // with the text "null".
         Request request = new Request.Builder()
               .header("Accept", "application/json")
               .header("Authorization", authHeader)
               .url(baseUrl + "/Document/" + this.documentId)
               .get()
               .build();
         Response response = null;

         this.httpClient = new OkHttpClient.Builder()
               .connectTimeout(10L, TimeUnit.SECONDS)
               .writeTimeout(15L, TimeUnit.SECONDS)
               .readTimeout(30L, TimeUnit.SECONDS)
               .build();
         // A timeout here raises SocketTimeoutException, which is reported with code 5.
         response = this.httpClient.newCall(request).execute();

         // Non-2xx statuses leave through the IOException branch with code 4.
         if (!response.isSuccessful()) {
            Utils.logMessage(logTag, "Unexpected code " + response);
            throw new IOException("Unexpected code " + response);
         }

         // Only 200 returns the body; another 2xx status yields the unknown-error token with code
         // 4.
         if (response.code() == 200) {
            return response.body().string();
         } else if (response.code() == 408) {
            Utils.logMessage(logTag, "webservice call, request timed out.");
            this.errorCode = 5;
            return "NorrilinErrorTimedOut";
         } else {
            Utils.logMessage(logTag, "failed: " + response.toString());
            this.errorCode = 4;
            return "NorrilinErrorUnknown";
         }
      }


      catch (SocketTimeoutException e) {
         Utils.logMessage(logTag, "webservice call, request timed out.");
         this.errorCode = 5;
         return "NorrilinErrorTimedOut";
      }
      catch (IOException e) {
         Utils.logMessage(logTag, "failed: " + e.getMessage());
         this.errorCode = 4;
         return e.getMessage();
      }
   }

   public void setListener( NetworkListener listener ) {
      this.listener = listener;
   }

   /**
    * Must be called before execute, because the URL is built from this value on the background
    * thread.
    */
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
      return fetchDocument((String[])params);
   }

   @Override
   protected void onPostExecute(Object result) {
      deliverResult((String)result);
   }

}
