package com.norrilin.mobilesdk.detect;

/**
 * CameraPreviewManual passes JPEG bytes with the camera's current picture size and format.
 */
public interface PictureTakenListener {

    /**
     * Called when a picture is taken.
     *
     * @param data the bytes of the image.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param format the image data format.
     */
    void onPictureTaken(byte[] data, int width, int height, int format);
}
