// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class Pdf417RecognizerSettings (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.microblink.recognizers.settings.RecognizerSettings;

public class Pdf417RecognizerSettings extends RecognizerSettings {
    private boolean inverseScanning, uncertainScanning, nullQuietZoneAllowed;

    /**
     * These flags are only stored in this stub and nothing reads them, whereas the SDK applies
     * them to its PDF417 scanning.
     */
    public void setInverseScanning(boolean enabled) { inverseScanning = enabled; }
    public void setUncertainScanning(boolean enabled) { uncertainScanning = enabled; }
    public void setNullQuietZoneAllowed(boolean allowed) { nullQuietZoneAllowed = allowed; }
}
