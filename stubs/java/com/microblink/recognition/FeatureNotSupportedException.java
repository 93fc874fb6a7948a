// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class FeatureNotSupportedException (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.recognition;

import com.microblink.view.NotSupportedReason;

public class FeatureNotSupportedException extends RuntimeException {
    private final NotSupportedReason reason;

    public FeatureNotSupportedException(NotSupportedReason reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }

    public NotSupportedReason getReason() { return reason; }
}
