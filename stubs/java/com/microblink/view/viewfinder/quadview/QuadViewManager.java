// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class QuadViewManager (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.viewfinder.quadview;

import android.content.res.Configuration;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.RecognizerView;

public class QuadViewManager {
    private final QuadViewPreset preset;

    QuadViewManager(QuadViewPreset preset) { this.preset = preset; }

    public void animateQuadToDefaultPosition() { }
    public void animateQuadToDetectionPosition(QuadDetectorResult result) { }
    public void configurationChanged(RecognizerView view, Configuration newConfig) { }
    public boolean isAnimationInProgress() { return false; }
}
