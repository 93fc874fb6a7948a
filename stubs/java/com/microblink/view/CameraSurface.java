// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class CameraSurface (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view;

import android.os.Parcel;
import android.os.Parcelable;

public enum CameraSurface implements Parcelable {
    SURFACE_DEFAULT, SURFACE_SURFACE_VIEW, SURFACE_TEXTURE_VIEW;

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }

    public static final Creator<CameraSurface> CREATOR = new Creator<CameraSurface>() {
        @Override public CameraSurface createFromParcel(Parcel in) { return values()[in.readInt()]; }
        @Override public CameraSurface[] newArray(int size) { return new CameraSurface[size]; }
    };
}
