// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class DetectionStatus (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.recognition;

public enum DetectionStatus {
    SUCCESS, FAIL, CAMERA_TOO_HIGH, PARTIAL_OBJECT, CAMERA_AT_ANGLE, CAMERA_TOO_NEAR
}
