// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class CameraEventsListener (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();
    void onCameraPreviewStopped();
    void onError(Throwable ex);
    void onAutofocusFailed();
    void onAutofocusStarted(Rect[] areas);
    void onAutofocusStopped(Rect[] areas);

    default void onCameraPermissionDenied() { }
}
