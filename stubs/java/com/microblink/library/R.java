// Stand-in for the resource class of the old Microblink PDF417/BlinkID v3 library (served by no
// registry): only the names BaseScanActivity uses. The resources themselves are the app's
// (src/main/res/values/capture_microblink.xml, layout/camera_splash.xml, drawable/), so each name
// points at the app's generated id.
package com.microblink.library;

public final class R {
    private R() { }

    public static final class string {
        public static final int mbLightOn = com.mivatia.clutch.R.string.mbLightOn;
        public static final int mbLightOff = com.mivatia.clutch.R.string.mbLightOff;
        public static final int AutofocusFail = com.mivatia.clutch.R.string.AutofocusFail;
        public static final int CustomUIForbidden = com.mivatia.clutch.R.string.CustomUIForbidden;
        public static final int InvalidLicense = com.mivatia.clutch.R.string.InvalidLicense;
        public static final int FeatureUnsuportedAndroidVersion = com.mivatia.clutch.R.string.FeatureUnsuportedAndroidVersion;
        public static final int FeatureUnsuportedAutofocus = com.mivatia.clutch.R.string.FeatureUnsuportedAutofocus;
        public static final int FeatureUnsuportedDevice = com.mivatia.clutch.R.string.FeatureUnsuportedDevice;
        public static final int mbWarningTitle = com.mivatia.clutch.R.string.mbWarningTitle;
        public static final int mbOK = com.mivatia.clutch.R.string.mbOK;
        public static final int mbErrorInitializing = com.mivatia.clutch.R.string.mbErrorInitializing;
        public static final int mbCameraNotAllowed = com.mivatia.clutch.R.string.mbCameraNotAllowed;
        public static final int mbCameraNotReady = com.mivatia.clutch.R.string.mbCameraNotReady;
        public static final int mbHome = com.mivatia.clutch.R.string.mbHome;
        public static final int Align = com.mivatia.clutch.R.string.Align;
        public static final int NoRecognizers = com.mivatia.clutch.R.string.NoRecognizers;
        public static final int Processing = com.mivatia.clutch.R.string.Processing;
        public static final int CameraTooHigh = com.mivatia.clutch.R.string.CameraTooHigh;
        public static final int PartialDetected = com.mivatia.clutch.R.string.PartialDetected;
        public static final int CameraAtAngle = com.mivatia.clutch.R.string.CameraAtAngle;
        public static final int CameraTooNear = com.mivatia.clutch.R.string.CameraTooNear;
        public static final int FullRecognition = com.mivatia.clutch.R.string.FullRecognition;
        public static final int NoRecognition = com.mivatia.clutch.R.string.NoRecognition;
        public static final int PartialRecognition = com.mivatia.clutch.R.string.PartialRecognition;
    }

    public static final class drawable {
        public static final int lighton = com.mivatia.clutch.R.drawable.lighton;
        public static final int lightoff = com.mivatia.clutch.R.drawable.lightoff;
        public static final int rounded_border = com.mivatia.clutch.R.drawable.rounded_border;
    }

    public static final class layout {
        public static final int camera_splash = com.mivatia.clutch.R.layout.camera_splash;
    }

    public static final class id {
        public static final int defaultBackButton = com.mivatia.clutch.R.id.defaultBackButton;
        public static final int defaultTorchButton = com.mivatia.clutch.R.id.defaultTorchButton;
    }

    public static final class color {
        public static final int statusForeground = com.mivatia.clutch.R.color.statusForeground;
    }
}
