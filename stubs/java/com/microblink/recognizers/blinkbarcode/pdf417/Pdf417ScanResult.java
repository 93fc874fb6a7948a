// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class Pdf417ScanResult (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.microblink.recognizers.BaseRecognitionResult;

public class Pdf417ScanResult extends BaseRecognitionResult {
    private final String stringData;

    public Pdf417ScanResult(String stringData) { this.stringData = stringData; }

    public String getStringData() { return stringData; }
}
