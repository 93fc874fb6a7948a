/*
 * Runs a card-processing upload off the main thread. uploadImages compresses the front and back
 * bitmaps to JPEG and rewrites header bytes 13–17 through setJpegDensity. It writes the results to
 * fixed-name files in the cache directory, picks a raw or multipart body from requestType,
 * scanMode, frontOnly and barcodeData, and POSTs it to the first URL passed to execute. The
 * response text or an error string returns from doInBackground, and onPostExecute hands it with
 * resultCode to the listener, so setListener must be called before execute for the result to be
 * seen.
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *
 * Uploads the card images (and barcode text) for processing and returns the response body.
 *
 */

public class HttpProcessImageRequestTask extends AsyncTask {

    /**
     * Replaced in uploadImages by a client with timeouts before any request is made, so this
     * initial instance is not the one that sends the call.
     */
    private OkHttpClient client = new OkHttpClient();
    private Context context;
    private Bitmap frontImage;
    private Bitmap backImage;
    /**
     * requestType picks the density table, the JPEG quality and the body layout; scanMode is read
     * only for requestType 0, where any value other than 0 or 1 takes the first barcode branch.
     */
    private int requestType, scanMode;
    /**
     * Stays 200 on success and is overwritten on failure: 0 when offline, 4 for errors and non-2xx
     * replies, 5 for timeouts; the listener receives it beside the result string.
     */
    private int resultCode = 200;
    /**
     * May be replaced inside uploadImages by the four-character text "NA" including its quote
     * marks when null or empty, so the task's stored value changes during a run.
     */
    private String barcodeData;
    private String licenseKey;
    /**
     * Read only in the requestType 0 branch with scanMode other than 0 or 1, and only when there
     * is no back image; then the front file alone is posted as a raw body.
     */
    private boolean frontOnly = false;

    private final static String TAG = HttpProcessImageRequestTask.class.getName();
    protected NetworkListener listener;

    public HttpProcessImageRequestTask(Context context, Bitmap frontImage, Bitmap backImage, boolean frontOnly, int requestType, int scanMode, String licenseKey, String barcodeData) {
        this.context = context;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.requestType = requestType;
        this.scanMode = scanMode;
        this.barcodeData = barcodeData;
        this.licenseKey = licenseKey;
        this.frontOnly = frontOnly;
    }

    /**
     * Picks a density from requestType and the controller's width and writes it into bytes 13–17
     * of the given array. requestType 0 maps width 1250 to 370 and 2024 to 600; requestType 1 maps
     * 1500 to 444; every other case keeps 300.
     */
    private static byte[] setJpegDensity(byte[] imgJpegData, int requestType) {

        // Arrays of 17 bytes or fewer, such as the empty array produced when a bitmap is null, are
        // returned unchanged; the check keeps the writes up to index 17 in bounds.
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
            // The density is split into a high and a low byte and written twice, at 14–15 and
            // 16–17. For 370: 370>>8 = 1 and 370&0xff = 114, giving bytes 1,114; for 600 the bytes
            // are 2,88.
            imgJpegData[14] = (byte)(density>>8);
            imgJpegData[15] = (byte)(density&0xff);
            imgJpegData[16] = (byte)(density>>8);
            imgJpegData[17] = (byte)(density&0xff);
        }
        // The array is changed in place, so callers that ignore the return value still see the new
        // bytes.
        return imgJpegData;
    }

    /**
     * Only urls[0] is used as the POST target; an empty array makes urls[0] throw
     * ArrayIndexOutOfBoundsException, which the handlers below do not catch, so callers must pass
     * at least one URL.
     */
    protected String uploadImages(String... urls) {

        // Check network connectivity
        if (!Utils.isNetworkConnected(context)) {
            // Returns before any file is touched or request built, so a 0 code means nothing was
            // sent.
            resultCode = 0;
            return "CSSNProcessingErrorCouldNotReachServer";
        }
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MediaType MEDIA_TEXT = MediaType.parse("text/plain");

        boolean verifyAddress = NorrilinAndroidMobileSDKController.getInstance().isAddressVerified();
        // Quality is 90 when the controller reports address verification and 50 otherwise;
        // requestType 3 overrides this with 75 for the front and 100 for the back.
        int jpegQuality = 90;
        try {
            if (!verifyAddress) {
                jpegQuality = 50;
            }

            // The fixed name means each run overwrites the previous run's file in the cache
            // directory.
            File frontFile = new File(context.getCacheDir(), "frontSideCardPhoto.JPEG");
            frontFile.createNewFile();
            ByteArrayOutputStream frontByteArrayOutputStream = new ByteArrayOutputStream();
            // With a null image nothing is compressed, the array stays empty and an empty file is
            // still written; some branches below attach that empty file as a part.
            if (this.frontImage != null) {
                if(this.requestType == 3){
                    frontImage.compress(Bitmap.CompressFormat.JPEG, 75, frontByteArrayOutputStream);
                } else {
                    frontImage.compress(Bitmap.CompressFormat.JPEG, jpegQuality, frontByteArrayOutputStream);
                }
            }
            byte[] frontBitmapData = frontByteArrayOutputStream.toByteArray();
            // The returned array is ignored because setJpegDensity edits frontBitmapData in place.
            setJpegDensity(frontBitmapData,requestType);


            File backFile = new File(context.getCacheDir(), "backSideCardPhoto.JPEG");
            backFile.createNewFile();
            ByteArrayOutputStream backByteArrayOutputStream = new ByteArrayOutputStream();
            if (this.backImage != null) {
                if(this.requestType == 3){
                    backImage.compress(Bitmap.CompressFormat.JPEG, 100, backByteArrayOutputStream);
                } else {
                    backImage.compress(Bitmap.CompressFormat.JPEG, jpegQuality, backByteArrayOutputStream);
                }
            }

            byte[] backBitmapData = backByteArrayOutputStream.toByteArray();
            setJpegDensity(backBitmapData,requestType);

            // The files must hold the final bytes before the request runs, because OkHttp's
            // file-based RequestBody reads the file when the body is written to the network, not
            // when it is created.
            FileOutputStream frontFos = new FileOutputStream(frontFile);
            frontFos.write(frontBitmapData);
            frontFos.close();

            FileOutputStream backFos = new FileOutputStream(backFile);
            backFos.write(backBitmapData);
            backFos.close();

            RequestBody requestBody;

            // Branch choice: type 1 sends front plus back if present; type 0 with scanMode outside
            // 0/1 sends front+back, raw front or front+barcode; type 3 sends front+back; type 0
            // with scanMode 0 or 1 sends front+back or front+barcode; any other type sends the raw
            // front file.
            if (requestType == 1) {
                if (this.backImage != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, backFile))
                            .build();
                } else {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .build();
                }
            } else if (requestType == 0 && (scanMode != 0 && scanMode != 1)) {

                // The replacement value "\"NA\"" is four characters long, quotes included, and is
                // written as-is into the barcode text file.
                if (barcodeData == null || (barcodeData != null && barcodeData.isEmpty())) {
                    barcodeData = "\"NA\"";
                }
                if (this.backImage != null) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, backFile))
                            .build();
                } else if (frontOnly) {
                    // A bare body, not multipart: the request carries only the front JPEG bytes
                    // with no form field names.
                    requestBody = RequestBody.create(MEDIA_TYPE_PNG, frontFile);
                } else {
                    // Barcode text is sent as a second file part
                    File barcodeTextFile = new File(context.getCacheDir(), "barcodeString.txt");
                    // The text is written with String.getBytes(), so it uses the platform default
                    // charset.
                    barcodeTextFile.createNewFile();
                    FileOutputStream barcodeFos = new FileOutputStream(barcodeTextFile);
                    barcodeFos.write(barcodeData.getBytes());
                    barcodeFos.close();

                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "photo1.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(MEDIA_TEXT, barcodeTextFile))
                            .build();
                }
            } else if (requestType == 3) {
                // Both parts are sent even when one bitmap was null, in which case that part is an
                // empty file.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                        .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, backFile))
                        .build();
            } else if (requestType == 0) {
                // A barcode that is null or at most two characters counts as absent here, so with
                // both images present the back photo is sent as file2 in place of the text;
                // otherwise the barcode branch below runs.
                if (this.backImage != null && this.frontImage != null && (barcodeData == null || barcodeData.length() <= 2)) {
                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "frontSideCardPhoto.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .addFormDataPart("file2", "backSideCardPhoto.JPEG", RequestBody.create(MEDIA_TEXT, backFile))
                            .build();
                } else {

                    // Reached when an image is missing or the barcode is longer than two
                    // characters; a null or empty barcode becomes the quoted NA text so the text
                    // part is never empty.
                    if (barcodeData == null || barcodeData.isEmpty()) {
                        barcodeData = "\"NA\"";
                    }

                    // Barcode text is sent as a second file part
                    File barcodeTextFile = new File(context.getCacheDir(), "barcodeString.txt");
                    barcodeTextFile.createNewFile();
                    FileOutputStream barcodeFos = new FileOutputStream(barcodeTextFile);
                    barcodeFos.write(barcodeData.getBytes());
                    barcodeFos.close();

                    requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", "photo1.JPEG", RequestBody.create(MEDIA_TYPE_PNG, frontFile))
                            .addFormDataPart("file2", "barcodeString.txt", RequestBody.create(MEDIA_TEXT, barcodeTextFile))
                            .build();
                }
            } else {
                // Covers request types other than 0, 1 and 3, posting the front JPEG alone as a
                // raw body.
                requestBody = RequestBody.create(MEDIA_TYPE_PNG, frontFile);
            }
            // Without a licence key the header value is the literal "NA"; with one it is
            // "LicenseKey " plus the encoded key with line breaks removed, because OkHttp rejects
            // header values containing newlines.
            String credentials = "NA";
            if (licenseKey != null) {
                credentials = ("LicenseKey " + Encoding.encode(licenseKey.getBytes())).replaceAll("\n", "");
            }
            // Appends the system "http.agent" property after the "idScanGO/" prefix.
            String userAgent = "idScanGO/".concat(System.getProperty("http.agent"));
            Request request = new Request.Builder()
                    .header("Accept", "*/*")
                    .addHeader("Authorization", credentials)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Accept-Encoding", "gzip, deflate")
                    .addHeader("Accept-Language", "es, en, fr, de, ja, nl, it, pt, pt-PT, da, fi, nb, sv, ko, zh-Hans, zh-Hant, ru, pl, tr, uk, ar, hr, cs, el, he, ro, sk, th, id, ms, en-GB, ca, hu, vi, es-MX, en-AU, en-us;q=0.8")
                    .url(urls[0])
                    .post(requestBody)
                    .build();

            // A fresh client per call: 10 s to connect, 15 s to write the body, 30 s between
            // reads; exceeding any of them raises SocketTimeoutException, handled below with code
            // 5.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Blocks until the reply arrives, which is acceptable only because this runs from
            // doInBackground on a worker thread.
            Response response = client.newCall(request).execute();
            // Non-2xx replies are thrown as IOException and land in the IOException handler below,
            // so the result becomes the "Unexpected code …" message with resultCode 4.
            if (!response.isSuccessful()) {
                Utils.logMessage(TAG, "Unexpected code " + response);
                throw new IOException("Unexpected code " + response);
            } else {
                // Only 200 returns the body; any other 2xx reports NorrilinErrorUnknown with
                // resultCode 4.
                if (response.code() == 200) {
                    // The body can be read only once; the string is what the listener receives
                    // with resultCode still 200.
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
            // This handler must stay ahead of the IOException one, since SocketTimeoutException is
            // a subclass and would otherwise be reported as code 4.
            Utils.logMessage(TAG, "webservice call, request timed out.");
            resultCode = 5;
            return "NorrilinErrorTimedOut";
        } catch (IOException e) {
            Utils.logMessage(TAG, "failed: " + e.getMessage());
            resultCode = 4;
            // The exception message becomes the result string and may be null.
            return e.getMessage();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread; the returned String is passed to onPostExecute on
        // the main thread.
        return uploadImages((String[]) params);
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
            // Called on the main thread; without a listener the result and code are dropped.
            listener.onResult(result, resultCode);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because every path of uploadImages returns a String.
        deliverResult((String) result);
    }

}
