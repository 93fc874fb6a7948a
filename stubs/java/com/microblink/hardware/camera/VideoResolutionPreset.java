// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class VideoResolutionPreset (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.hardware.camera;

import android.os.Parcel;
import android.os.Parcelable;

public enum VideoResolutionPreset implements Parcelable {
    /**
     * Only the default preset exists here; the SDK also offers fixed resolutions.
     */
    VIDEO_RESOLUTION_DEFAULT;

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }

    public static final Creator<VideoResolutionPreset> CREATOR = new Creator<VideoResolutionPreset>() {
        @Override public VideoResolutionPreset createFromParcel(Parcel in) { return values()[in.readInt()]; }
        @Override public VideoResolutionPreset[] newArray(int size) { return new VideoResolutionPreset[size]; }
    };
}
