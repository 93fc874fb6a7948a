/*
 * Uploads one side of a card image to a document on the main thread's behalf. uploadImage
 * compresses the bitmap to JPEG at quality 90, rewrites density bytes with setJpegDensity, and
 * writes the bytes to a per-side cache file. It then POSTs that file as a raw body to
 * baseUrl/Document/{documentId}/Image with Basic credentials. setBaseUrl must be called before
 * execute, because the URL is built from that field rather than from the execute parameters. The
 * result string and resultCode reach the listener through onPostExecute.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
 * Uploads one side of a card image to a document.
 *
 */

public class HttpUploadImageConnectRequestTask extends AsyncTask {

    private OkHttpClient client = new OkHttpClient();
    private Context context;
    private Bitmap image;
    /**
     * Used both in the cache file name and as the "side" query parameter of the upload URL.
     */
    private int side = 0;
    private int resultCode = 200;
    /**
     * Passed to setJpegDensity in the role of requestType, so 0 and 1 select the width-based
     * density tables.
     */
    private int imageType;
    private String baseUrl;
    private String documentId;
    private String username, password;
    private String fileName = "CardPhoto";
    private final static String TAG = HttpUploadImageConnectRequestTask.class.getName();
    protected NetworkListener listener;

    public HttpUploadImageConnectRequestTask(Context context, Bitmap image, int side, int imageType, String documentId, String username, String password) {
        this.context = context;
        this.imageType = imageType;
        this.image = image;
        this.side = side;
        this.username = username;
        this.password = password;
        this.documentId = documentId;
        // For side 1 the file name becomes "CardPhoto1.jpeg", so each side keeps its own cache
        // file.
        fileName = fileName + side + ".jpeg";
    }

    /**
     * Same mapping as HttpProcessImageRequestTask.setJpegDensity; for imageType 1 and width 1500
     * the density is 444, written as bytes 1 and 188 at 14–15 and 16–17.
     */
    private static byte[] setJpegDensity(byte[] imgJpegData, int requestType) {

        if(imgJpegData!=null && imgJpegData.length > 17) {

            int width = NorrilinAndroidMobileSDKController.getInstance().getWidth();
            int density = 300;

            if (requestType == 0) {
                if (width == 1250) {
                    density = 370;
                } else if (width == 2024) {
                    density = 600;
                } else {
                    density = 300;
                }
            } else if (requestType == 1) {
                if (width == 1500) {
                    density = 444;
                } else {
                    density = 300;
                }
            }

            // change code units as follows:
            imgJpegData[13] = 1;
            imgJpegData[14] = (byte)(density>>8);
            imgJpegData[15] = (byte)(density&0xff);
            imgJpegData[16] = (byte)(density>>8);
            imgJpegData[17] = (byte)(density&0xff);
        }
        return imgJpegData;
    }

    /**
     * The urls parameter is not read; the target comes from baseUrl, documentId and side.
     */
    protected String uploadImage(String... urls) {

        // Check network connectivity
        if (!Utils.isNetworkConnected(context)) {
            resultCode = 0;
            // Returns before any file is written or request is made.
            return "CSSNProcessingErrorCouldNotReachServer";
        }

        int jpegQuality = 90;
        try {

            File imageFile = new File(context.getCacheDir(), fileName);
            imageFile.createNewFile();
            ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream();
            if (this.image != null) {
                image.compress(Bitmap.CompressFormat.JPEG, jpegQuality, imageByteArrayOutputStream);
            }
            byte[] imageBitmapData = imageByteArrayOutputStream.toByteArray();
            // The return value is ignored because the array is modified in place.
            setJpegDensity(imageBitmapData,imageType);

            FileOutputStream frontFos = new FileOutputStream(imageFile);
            frontFos.write(imageBitmapData);
            frontFos.close();

            RequestBody requestBody;

            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");
            // A raw body carrying only the JPEG bytes, not a multipart form.
            requestBody = RequestBody.create(MEDIA_TYPE_PNG, imageFile);

            // Builds an HTTP Basic authorization value from username and password.
            String credentials = Credentials.basic(username, password);
            // With documentId "abc" and side 0 the path is baseUrl +
            // "/Document/abc/Image?side=0&light=0"; a null baseUrl would put the text "null" at
            // the front.
            Request request = new Request.Builder()
                    .header("Accept", "application/json")
                    .header("Authorization", credentials)
                    .url(baseUrl + "/Document/" + documentId + "/Image?side=" + side + "&light=0")
                    .post(requestBody)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Blocks until the reply; safe only because it runs from doInBackground on a worker
            // thread.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Utils.logMessage(TAG, "Unexpected code " + response);
                throw new IOException("Unexpected code " + response);
            } else {
                // Only 201 returns the body; any other 2xx gives NorrilinErrorUnknown with code 4.
                if (response.code() == 201) {
                    // Success here means status 201; the body string is returned with resultCode
                    // still 200.
                    return response.body().string();
                } else if (response.code() == 408) {
                    Utils.logMessage(TAG, "webservice call, request timed out.");
                    resultCode = 5;
                    return "NorrilinErrorTimedOut";
                } else {
                    Utils.logMessage(TAG, "failed: " + response.toString());
                    resultCode = 4;
                    return "NorrilinErrorUnknown";
                }
            }

        } catch (SocketTimeoutException e) {
            // Must precede the IOException handler, since SocketTimeoutException is a subclass of
            // IOException.
            Utils.logMessage(TAG, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e) {
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            return e.getMessage();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Ignores params; everything the request needs is held in fields set by the constructor
        // and setBaseUrl.
        return uploadImage();
    }

    /**
     * Sets the listener for this task.
     */
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers the result to the listener.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result, resultCode);
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because every path of uploadImage returns a String.
        deliverResult((String) result);
    }

}
