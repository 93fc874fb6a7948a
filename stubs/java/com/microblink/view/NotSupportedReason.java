// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class NotSupportedReason (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view;

public enum NotSupportedReason {
    CUSTOM_UI_FORBIDDEN, INVALID_LICENSE_KEY, UNSUPPORTED_ANDROID_VERSION, NO_AUTOFOCUS_CAMERA, BLACKLISTED_DEVICE,
    NO_CAMERA, UNSUPPORTED_PROCESSOR_ARCHITECTURE
}
