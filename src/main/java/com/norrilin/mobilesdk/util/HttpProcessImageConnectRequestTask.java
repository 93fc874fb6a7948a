/*
 * Coordinates uploading a document's front image, optional back image and optional barcode data,
 * then fetches the image data. onInstanceCreated takes the new document ID and starts the front
 * upload and the barcode post in parallel; onFrontUploaded then chains the back upload. Each
 * upload callback checks the shared flags frontUploaded, backUploaded and barcodeUploaded to
 * decide whether everything needed has arrived, and only then calls fetchImageData.
 * onImageDataFetched passes a 200 result to the listener. Any step that reports a code other than
 * 200 ends the chain, and the listener is not called.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

public class HttpProcessImageConnectRequestTask {

   /** CLASS VARIABLES **/
   /**
    * Log tag.
    */
   private final static String logTag = HttpProcessImageConnectRequestTask.class.getName();

   protected NetworkListener listener;
   private Context context;
   private Bitmap frontImage;
   private Bitmap backImage;
   private String barcodeData;
   private String baseUrl;
   private String username;
   private String password;
   private String documentId;
   private int mode;
   private int resultCode;
   private boolean frontUploaded;
   private boolean backUploaded;
   private boolean barcodeUploaded;
   /**
    * When true, the data fetch also waits for the barcode post to report 200.
    */
   private boolean barcodeEnabled = false;
   /**
    * When false, one uploaded side plus the barcode, if it is enabled, is enough to start the
    * fetch; when true, both sides must be uploaded first.
    */
   private boolean bothSidesRequired;

   final void onInstanceCreated( String result, int resultCode ) {
      Utils.logMessage(logTag, "code: " + resultCode);
      // The instance response must report 200 and carry a body; otherwise nothing is uploaded.
      if (resultCode == 200 && result != null) {
         // Extract the document ID from the response
         if ( result.startsWith("\"")) {
            // Take out the quote at the start and the quote at the end
            result = result.substring(1);
         }
         // Strips one surrounding quote from each end, so the body "abc", quotes included, becomes
         // abc; a body that is a single quote becomes empty and skips every upload below.
         String newDocumentId = result;
         if ( result.endsWith("\"") && result.length() > 1) {
            newDocumentId = newDocumentId.substring(0, result.length() -1);
         }


         this.documentId = newDocumentId;
         Utils.logMessage(logTag, "InstanceID: " + this.documentId);

         // upload the front image and the barcode data
         if ((this.documentId != null) && !this.documentId.trim().equalsIgnoreCase("")) {

            // Without a front image, no side is uploaded, because the back upload is only started
            // from onFrontUploaded.
            if ( frontImage != null ) {
               HttpUploadImageConnectRequestTask frontRequest = new HttpUploadImageConnectRequestTask(
                     context,
                     frontImage,
                     0,
                     mode,
                     this.documentId,
                     this.username,
                     this.password);

               frontRequest.setBaseUrl(this.baseUrl);
               frontRequest.setListener(new NetworkListener() {
                  @Override
                  public void onResult(String result, int resultCode) {
                     onFrontUploaded(result, resultCode);
                  }
               });
               // From API 11 the default AsyncTask executor is serial, so the thread pool is used
               // to let the front upload and the barcode post run at the same time.
               if( Build.VERSION.SDK_INT >= 11 )
                  frontRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
               else
                  frontRequest.execute(new String[0]);
            }
            if ( barcodeEnabled ) {
               HttpPostBarcodeDataConnectRequest barcodeRequest = new HttpPostBarcodeDataConnectRequest( context,
                  barcodeData,
                  this.username,
                  this.password,
                  this.documentId );
               barcodeRequest.setBaseUrl(this.baseUrl);
               barcodeRequest.setListener(new NetworkListener() {
                  @Override
                  public void onResult(String result, int resultCode) {
                     onBarcodeUploaded(result, resultCode);
                  }
               });
               if( Build.VERSION.SDK_INT >= 11 )
                  barcodeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
               else
                  barcodeRequest.execute(new String[0]);
            }
         }
      }
   }

   /**
    * HttpGetImageDataConnectRequest keeps its code at 200 on success, which is the value
    * onImageDataFetched requires before calling the listener.
    */
   private void fetchImageData() {
      // Get the data for the images
      HttpGetImageDataConnectRequest request = new HttpGetImageDataConnectRequest(this.context, this.documentId, this.username, this.password);
      request.setBaseUrl(this.baseUrl);
      request.setListener(new NetworkListener() {
         @Override
         public void onResult(String result, int resultCode) {
            onImageDataFetched(result, resultCode);
         }
      });
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
         request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      }
      else {
         request.execute(new String[0]);
      }

   }

   private void onFrontUploaded(String result, int resultCode) {
      if ( resultCode == 200 ) {
         this.frontUploaded = true;
         // The back upload is chained here rather than started in parallel, so it always follows a
         // successful front upload.
         if ( backImage != null ) {   // upload back image
            HttpUploadImageConnectRequestTask backRequest = new HttpUploadImageConnectRequestTask(
               this.context,
               this.backImage,
               1,
               mode,
               this.documentId,
               this.username,
               this.password);
            backRequest.setBaseUrl(this.baseUrl);
            backRequest.setListener(new NetworkListener() {
               @Override
               public void onResult(String result, int resultCode) {
                  onBackUploaded(result, resultCode);
               }
            });
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
               backRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            else {
               backRequest.execute(new String[0]);
            }
         } else if (  barcodeEnabled ) {
            if ( barcodeUploaded == true ) {
               fetchImageData();
            }
         } else {
            fetchImageData();
         }
      }
   }

   private void onBackUploaded(String result, int resultCode) {
      if ( resultCode == 200 ) {
         this.backUploaded = true;
         if (!bothSidesRequired) {
            if ( barcodeEnabled ) {
               if ( barcodeUploaded == true ) {
                  fetchImageData();
               }
            } else {
               fetchImageData();
            }

         }
         else if (this.frontUploaded && this.frontUploaded == true) {
            if (barcodeEnabled) {
               if (barcodeUploaded == true) {
                  fetchImageData();
               }
            } else {
               fetchImageData();
            }
         }
      }
   }

   private void onBarcodeUploaded( String result, int resultCode ) {
      // The barcode task starts its code at 200 and changes it only on an unsuccessful status, an
      // exception or a missing network, so 200 means the post succeeded.
      if ( resultCode == 200 ) {
         this.barcodeUploaded = true;
         if (!bothSidesRequired) {
            // Whichever upload finishes last triggers the fetch; if the barcode post finishes
            // first, the side callbacks start the fetch instead.
            if (this.frontUploaded || this.backUploaded ) {
               fetchImageData();
            }
         }
         else if (this.frontUploaded && this.backUploaded) {
            fetchImageData();
         }

      }
   }

   /**
    * Failures are not forwarded. The call passes the resultCode parameter, not the field of the
    * same name.
    */
   private void onImageDataFetched( String result, int resultCode ) {
      if ( resultCode == 200 ) {
         if ( listener != null ) {
            listener.onResult(result, resultCode);
         }
      }
   }
}
