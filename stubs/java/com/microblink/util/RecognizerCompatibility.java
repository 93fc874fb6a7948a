// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognizerCompatibility (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.util;

import android.content.Context;
import android.content.pm.PackageManager;
import com.microblink.hardware.camera.CameraType;

public final class RecognizerCompatibility {
    private RecognizerCompatibility() { }

    public static boolean cameraHasAutofocus(CameraType type, Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
