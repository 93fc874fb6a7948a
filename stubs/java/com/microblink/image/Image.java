// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class Image (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.image;

import android.graphics.Bitmap;

public class Image {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) { this.bitmap = bitmap; }

    public Bitmap convertToBitmap() { return bitmap; }
}
