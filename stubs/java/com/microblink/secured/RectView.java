// Stand-in for the old Microblink PDF417/BlinkID v3 SDK class RectView (vendor repository, served by no
// registry; native library): only the members this app calls, written from CameraPDF417 and
// BaseScanActivity. No native recogniser runs here; the licence-key check refuses every key.
package com.microblink.secured;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class RectView extends View {
    private Rect[] rectangles;

    public RectView(Context context) { super(context); }

    public void setRectangles(Rect[] rectangles) { this.rectangles = rectangles; invalidate(); }
}
