package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

/**
 * Receives either the chip data with two face bitmaps, or an error message.
 */
public interface NorrilinTagReadingListener {

    /**
     * Callback to get called when tag reading is complete
     *
     * @param response NorrilinNFCCardDetails object with the data read from the chip
     * @param face first image bitmap
     * @param parsedFace second image bitmap
     */
    void onTagRead(NorrilinNFCCardDetails response, Bitmap face, Bitmap parsedFace);

    /**
     * Callback to get called when error occurs while reading tag
     *
     * @param error Error message while reading tag
     */
    void onTagReadingError(String error);
}
