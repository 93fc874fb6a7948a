// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class PointSetView (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.view.viewfinder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.hardware.orientation.Orientation;

public class PointSetView extends View {
    private Orientation hostOrientation;
    private PointsDetectorResult result;

    public PointSetView(Context context, AttributeSet attrs, Orientation hostOrientation) {
        super(context, attrs);
        this.hostOrientation = hostOrientation;
    }

    public void setHostActivityOrientation(Orientation orientation) { hostOrientation = orientation; }
    public void setPointsDetectionResult(PointsDetectorResult result) { this.result = result; invalidate(); }
    public boolean isAnimationInProgress() { return false; }
}
