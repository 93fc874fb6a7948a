// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class QuadViewManagerFactory (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.viewfinder.quadview;

import com.microblink.view.recognition.RecognizerView;

public final class QuadViewManagerFactory {
    private QuadViewManagerFactory() { }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView view, QuadViewPreset preset) {
        return new QuadViewManager(preset);
    }
}
