/*
 * Static helpers that turn camera bytes into Bitmaps, rotate them and stamp a print density into
 * their JPEG encoding. translatePreviewData picks the decoder: with a zero dimension the bytes are
 * decoded as an encoded image, without an application context the Converter library is used,
 * otherwise convertYuvToBitmap runs a RenderScript YUV-to-RGB pass, and a null result falls back
 * to plain decoding. The RenderScript context is created once and cached, while the script, type
 * builders and allocations in the other static fields are replaced on each conversion and shared
 * by all callers.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

import cvlib.zcard.Converter;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class ImageProcessing {


    private static RenderScript renderScript;

    private static ScriptIntrinsicYuvToRGB yuvToRgbScript;

    private static Type.Builder inputTypeBuilder;

    private static Type.Builder outputTypeBuilder;

    private static Allocation inputAllocation;

    private static Allocation outputAllocation;

    static {
        Pattern.compile(",");
    }

    /**
     * Returns a new filtered bitmap; a 90-degree turn swaps the sides, e.g. 640x480 becomes
     * 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Re-encodes as JPEG and writes a density into the JFIF APP0 header, where byte 13 is the unit
     * flag and bytes 14-15 and 16-17 hold the big-endian X and Y densities; the edited bytes are
     * decoded into a new Bitmap. A null bitmap comes back unchanged.
     */
    public static Bitmap setJpegDensity(Bitmap bitmap, int imageType){
        if(bitmap != null) {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] jfifData = outputStream.toByteArray();

            // The length check guarantees that indices up to 17 exist.
            if((jfifData!=null) && (jfifData.length>17)) {
                int value = NorrilinAndroidMobileSDKController.getInstance().getWidth();
                int DPI = 300;
                // Type 0 at width 1250 gives 370 and at 2024 gives 600, type 1 at 1500 gives 444,
                // anything else keeps 300. E.g. 370 is 0x0172, written as 0x01 then 0x72.
                if(imageType == 0){
                    if(value == 1250){
                        DPI = 370;
                    }else if(value == 2024){
                        DPI = 600;
                    }
                }else if(imageType == 1){
                    if(value == 1500){
                        DPI = 444;
                    }
                }
                jfifData[13] = 0x01; // set the flag to use dpi
                jfifData[14] = (byte) (DPI >> 8);
                jfifData[15] = (byte) (DPI & 0x00FF);
                jfifData[16] = (byte) (DPI >> 8);
                jfifData[17] = (byte) (DPI & 0x00FF);
            }
            bitmap = BitmapFactory.decodeByteArray(jfifData, 0, jfifData.length);
        }
        return bitmap;
    }

    public static Bitmap translatePreviewData(byte[] data, int imageWidth, int imageHeight) {
        Bitmap bitmap = null;
        if(imageWidth != 0 && imageHeight !=0) {
            if (NorrilinAndroidMobileSDKController.getAppContext() == null) {
                bitmap = Converter.convertToBitmap(data, imageWidth, imageHeight);
            } else {
                bitmap = convertYuvToBitmap(data, NorrilinAndroidMobileSDKController.getAppContext(), imageWidth, imageHeight);
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        else{
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;

    }

    /**
     * The intrinsic reads the buffer as NV21 from a one-dimensional byte allocation and writes
     * RGBA into a width-by-height allocation, copied into a new ARGB_8888 bitmap; a 640x480 frame
     * is 640*480*3/2 = 460800 bytes. Returns null on empty data or when no RenderScript context
     * can be made.
     */
    public static Bitmap convertYuvToBitmap(byte[] data, Context context, int width, int height) {
        if (data == null || data.length <= 0) return null;
        renderScript = getRenderScript(context);
        if (renderScript == null) {
            return null;
        }

        yuvToRgbScript = createYuvToRgbScript();

        inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);

        inputAllocation = createInputAllocation();

        outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);

        outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);

        // Run processing pass
        inputAllocation.copyFrom(data);

        yuvToRgbScript.setInput(inputAllocation);

        yuvToRgbScript.forEach(outputAllocation);

        Bitmap retVal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        outputAllocation.copyTo(retVal);

        return retVal;
    }
    /**
     * Returns the cached context; after a failed create it returns null and a later call tries
     * again.
     */
    private static RenderScript getRenderScript(Context context) {
        if (renderScript != null)
            return renderScript;

        if (context == null) {
            return null;
        }

        try {
            renderScript = RenderScript.create(context);
        } catch (Exception ignored) {
            return null;
        }

        return renderScript;
    }

    /**
     * Creates YUV to RGB converter
     */
    private static ScriptIntrinsicYuvToRGB createYuvToRgbScript() {
        // Any creation failure is swallowed and reported as null.
        ScriptIntrinsicYuvToRGB result = null;

        try {
            if (renderScript != null) {
                result = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Uses the inputTypeBuilder set by the caller just before; any failure is swallowed and
     * reported as null.
     */
    private static Allocation createInputAllocation() {
        Allocation result = null;

        try {
            result = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        } catch (Exception ignored) {
        }

        return result;
    }
}
