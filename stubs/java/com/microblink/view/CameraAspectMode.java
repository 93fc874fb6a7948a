// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class CameraAspectMode (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view;

import android.os.Parcel;
import android.os.Parcelable;

public enum CameraAspectMode implements Parcelable {
    ASPECT_FIT, ASPECT_FILL;

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }

    public static final Creator<CameraAspectMode> CREATOR = new Creator<CameraAspectMode>() {
        @Override public CameraAspectMode createFromParcel(Parcel in) { return values()[in.readInt()]; }
        @Override public CameraAspectMode[] newArray(int size) { return new CameraAspectMode[size]; }
    };
}
