package com.norrilin.mobilesdk.detect.PDF417;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Listener interface that is notified when cropping of barcode is done.
 *
 */
public interface BarcodeCroppingListener {

    /**
     * Called once the barcode image has been cropped, with the image and its metadata.
     */
    void onCroppingDone(Bitmap croppedImage, HashMap<String, Object> imageMetadata);
}
