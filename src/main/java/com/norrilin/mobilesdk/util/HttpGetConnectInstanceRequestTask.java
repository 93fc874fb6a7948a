/*
 * Creates a document instance on the server by POSTing a JSON body to the base URL plus
 * /Document/Instance with basic authentication. The body carries the subscription ID and a crop
 * size derived from the document type. createInstance runs on the AsyncTask background thread,
 * returns the response body or an error string, and sets errorCode. onPostExecute then passes both
 * values to the listener on the main thread. The constructor fixes every input and an AsyncTask
 * can execute only once, so each request needs a new instance.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 
 * @see Sends a POST request to create a document instance on the server.
 * 
 * 
 */
public class HttpGetConnectInstanceRequestTask extends AsyncTask {
   /** CLASS VARIABLES **/
   /**
    * Log tag.
    */
   private final static String logTag = HttpGetConnectInstanceRequestTask.class.getName();
   /**
    * This class has no setter for it, so it can only be assigned from the package or a subclass;
    * while it is null, the result is dropped.
    */
   protected NetworkListener listener;
   private Context context;
   private String subscriptionId;
   private int documentType;
   private String username;
   private String password;
   private String baseUrl;
   private OkHttpClient httpClient;
   /**
    * Stays at its default of zero when a 201 arrives, so zero is reported both on success and when
    * the device is offline.
    */
   private int errorCode;

   public HttpGetConnectInstanceRequestTask(Context context, String subscriptionId, int documentType, String username, String password, String baseUrl) {
      this.context = context;
      this.subscriptionId = subscriptionId;
      this.documentType = documentType;
      this.username = username;
      this.password = password;
      this.baseUrl = baseUrl;
   }

   /**
    * @see Contacts the server to create an instance, Passes the subscription and returns the instance
    * @param params String array of data to attach to the request
    * @return returns a String containing either the response body or an error message if the request fails
    */
   protected String createInstance(String... params) {

      if(!Utils.isNetworkConnected(context))
      {
         this.errorCode = 0;
         return "CSSNProcessingErrorCouldNotReachServer";
      }

      try {

         // Document type 2 yields an expected crop size of 3; any other type, such as 0 or 1,
         // yields 1.
         int cropMode = documentType== 2 ? 3:1;
         // The body is built by concatenation, so the subscription ID is quoted as is and the JSON
         // stays valid only if the ID holds no quote or backslash.
         String json  = "{"
            + "\"AuthenticationSensitivity\": 0,"
            + "\"ClassificationMode\": 0,"
            + "\"Device\": {"
               + "\"HasContactlessChipReader\": false,"
               + "\"HasMagneticStripeReader\": false,"
               + "\"SerialNumber\": \"xxx\","
               + "\"Type\": {"
                  + "\"Manufacturer\": \"xxx\","
                  + "\"Model\": \"xxx\","
                  + "\"SensorType\": 0}"
               + "},"
            + "\"ImageCroppingExpectedSize\": " + cropMode +","
            + "\"ImageCroppingMode\": 0,"
            + "\"ManualDocumentType\": null,"
            + "\"ProcessMode\": 0,"
            + "\"SubscriptionId\": \"" +this.subscriptionId+ "\""
            + "}";
         Response response = null;

         MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
         RequestBody body = RequestBody.create(MEDIA_TYPE, json);

         String authHeader = Credentials.basic(this.username, this.password);
         Request request = new Request.Builder()
               .header("Accept", "application/json")
               .header("Authorization", authHeader)
               .url(this.baseUrl+"/Document/Instance")
               .post(body)
               .build();

         // A fresh client with these timeouts is built on each call; a connect or read timeout
         // raises SocketTimeoutException, which maps to code 5.
         this.httpClient = new OkHttpClient.Builder()
               .connectTimeout(10L, TimeUnit.SECONDS)
               .writeTimeout(15L, TimeUnit.SECONDS)
               .readTimeout(30L, TimeUnit.SECONDS)
               .build();
         response = this.httpClient.newCall(request).execute();

         // Any status outside 200-299 leaves through the IOException handler with code 4 and the
         // "Unexpected code" text as the result.
         if (!response.isSuccessful()) {
            Utils.logMessage(logTag, "Unexpected code " + response);
            throw new IOException("Unexpected code " + response);
         }

         // Only 201 returns the body as the result; another 2xx status, such as 200 or 204, falls
         // to the last branch with code 4.
         if(response.code() == 201)
         {
            return response.body().string();
         }
         else if(response.code() == 408)
         {
            Utils.logMessage(logTag, "webservice call, request timed out.");
            this.errorCode = 5;
            return "NorrilinErrorTimedOut";
         }
         else
         {
            Utils.logMessage(logTag, "failed: "
                  + response.toString());
            this.errorCode = 4;
            return "NorrilinErrorUnknown";
         }
      }

      catch(SocketTimeoutException e)
      {
         // This handler sits before the IOException handler because SocketTimeoutException is a
         // subclass of it and would otherwise be reported as code 4.
         Utils.logMessage(logTag, "webservice call, request timed out.");
         this.errorCode = 5;
         return "NorrilinErrorTimedOut";
      }
      catch (IOException e) {
         Utils.logMessage(logTag, "failed: "
               + e.getMessage());
         this.errorCode = 4;
         return e.getMessage();
      }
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
      // The params are cast to String[] and then ignored, so the task must be started with a
      // String array, such as new String[0], or the cast fails.
      return createInstance((String[])params);
   }

   @Override
   protected void onPostExecute(Object result) {
      deliverResult((String)result);
   }

}
