// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class ImageMetadata (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.metadata;

import com.microblink.image.Image;

public class ImageMetadata extends Metadata {
    private final Image image;

    public ImageMetadata(Image image) { this.image = image; }

    public Image getImage() { return image; }
}
