// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognizerSettings (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers.settings;

public abstract class RecognizerSettings {
    public boolean requiresLandscapeMode() { return false; }

    public boolean requiresAutofocus() { return false; }
}
