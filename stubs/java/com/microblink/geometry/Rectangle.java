// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class Rectangle (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.geometry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds no coordinates and parcels nothing, whereas the SDK's Rectangle carries a
 * position and size.
 */
public class Rectangle implements Parcelable {
    public Rectangle() { }


    protected Rectangle(Parcel in) { }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }

    public static final Creator<Rectangle> CREATOR = new Creator<Rectangle>() {
        @Override public Rectangle createFromParcel(Parcel in) { return new Rectangle(in); }
        @Override public Rectangle[] newArray(int size) { return new Rectangle[size]; }
    };
}
