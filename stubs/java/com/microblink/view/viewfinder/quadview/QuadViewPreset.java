// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class QuadViewPreset (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_SCAN_ACTIVITY, DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY
}
