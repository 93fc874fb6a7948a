// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class CameraPermissionManager (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.View;

public class CameraPermissionManager {
    private static final int REQUEST_CODE = 69;
    private final Activity activity;

    public CameraPermissionManager(Activity activity) { this.activity = activity; }

    public void askForCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }
    }

    /** No overlay of its own: the activity shows the camera view as is. */
    public View getAskPermissionOverlay() { return null; }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
}
