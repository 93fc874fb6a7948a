// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class MetadataSettings (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The flags are only stored here; in the SDK they choose which metadata the recogniser delivers to
 * the listener.
 */
public class MetadataSettings {
    private boolean detectionMetadataAllowed;
    private boolean debugMetadataAllowed;
    private ImageMetadataSettings imageMetadataSettings;

    public void setDetectionMetadataAllowed(boolean allowed) { detectionMetadataAllowed = allowed; }
    public void setDebugMetadataAllowed(boolean allowed) { debugMetadataAllowed = allowed; }
    public void setImageMetadataSettings(ImageMetadataSettings settings) { imageMetadataSettings = settings; }

    public static class ImageMetadataSettings implements Parcelable {
        private boolean successfulScanFrame, currentVideoFrame, dewarpedImage;
        private DebugImageMetadataSettings debugSettings;

        public ImageMetadataSettings() { }

        public void setSuccessfulScanFrameEnabled(boolean enabled) { successfulScanFrame = enabled; }
        public void setCurrentVideoFrameEnabled(boolean enabled) { currentVideoFrame = enabled; }
        public void setDewarpedImageEnabled(boolean enabled) { dewarpedImage = enabled; }
        public void setDebugImageMetadataSettings(DebugImageMetadataSettings settings) { debugSettings = settings; }

        /**
         * Parcelling drops every flag here, so a copy read back has all of them switched off,
         * whereas the SDK carries them across.
         */
        protected ImageMetadataSettings(Parcel in) { }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { }

        public static final Creator<ImageMetadataSettings> CREATOR = new Creator<ImageMetadataSettings>() {
            @Override public ImageMetadataSettings createFromParcel(Parcel in) { return new ImageMetadataSettings(in); }
            @Override public ImageMetadataSettings[] newArray(int size) { return new ImageMetadataSettings[size]; }
        };

        public static class DebugImageMetadataSettings {
            private boolean all;

            public void setAll(boolean enabled) { all = enabled; }
        }
    }
}
