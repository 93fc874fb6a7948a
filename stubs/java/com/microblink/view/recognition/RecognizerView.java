// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RecognizerView (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.recognition;

import android.content.Context;
import com.microblink.geometry.Rectangle;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.BaseCameraView;

public class RecognizerView extends BaseCameraView {
    private RecognitionSettings recognitionSettings;
    private ScanResultListener scanResultListener;
    private MetadataListener metadataListener;
    private boolean scanningPaused;

    public RecognizerView(Context context) { super(context); }

    /**
     * The licence check of the recogniser. No key is issued for this build, so every key is
     * refused, as the SDK refuses an invalid or expired one.
     */
    public void setLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Invalid licence key: " + licenseKey);
    }

    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Invalid licence key for licensee " + licensee + ": " + licenseKey);
    }

    public void setRecognitionSettings(RecognitionSettings settings) { recognitionSettings = settings; }
    /**
     * Only stored: with no recogniser running, onScanningDone is never called in this stub,
     * whereas the SDK calls it with the results of a scan.
     */
    public void setScanResultListener(ScanResultListener listener) { scanResultListener = listener; }
    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) { metadataListener = listener; }
    public void setScanningRegion(Rectangle region, boolean rotateWithDevice) { }
    public void pauseScanning() { scanningPaused = true; }
    public void resumeScanning(boolean resetState) { scanningPaused = false; }
}
