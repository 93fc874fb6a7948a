/*
 * Dims the area around a centred rectangle with a fixed width-to-height ratio and draws corner
 * brackets on it. The rectangle is computed from the canvas size on the first draw and then kept,
 * so a later size change does not move it. The ratio is fixed by the constructor. The dim color is
 * darker while previewBitmap is non-null.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It dims the area outside the capture
 * frame and draws brackets at the frame's corners.
 *
 */
public final class ViewBracketsView extends View {

    private Rect frameRect;

    /**
     * These are ARGB values: 0x99 alpha is about 60% opacity and 0xB0 about 69%.
     */
    private final int dimColor = 0x99000000;
    private final int dimColorActive = 0xB0000000;
    private final int bracketColor = 0xFFCCCCCC;

    private final Paint paint = new Paint();

    /**
     * Holds width divided by height for the frame. The constructor argument always replaces the
     * initial value.
     */
    private float aspectRatio = 0.677f;

    private Bitmap previewBitmap;

    public ViewBracketsView(Context context, AttributeSet attrs, float idealAspectRatio) {
        super(context, attrs);
        aspectRatio = idealAspectRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int screenWidth = canvas.getWidth();
        int screenHeight = canvas.getHeight();
        // the frame is computed once, on the first draw
        if (frameRect == null) {
            frameRect = computeFrame(screenWidth, screenHeight);
        }

        // draw the dim mask and brackets
        paint.setColor(previewBitmap != null ? dimColorActive : dimColor);
        // The strips above and below span the full width, and the side strips run only between top
        // and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, screenWidth, frameRect.top, paint);
        canvas.drawRect(0, frameRect.bottom, screenWidth, screenHeight, paint);
        canvas.drawRect(frameRect.right, frameRect.top, screenWidth, frameRect.bottom, paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);

        paint.setColor(bracketColor);
        paint.setStrokeWidth(20);
        // Each corner gets a horizontal and a vertical arm 55 px long with a 20 px stroke centred
        // on the frame edge. Some arms start 10 px past the corner.
        canvas.drawLine(frameRect.left - 10, frameRect.top, frameRect.left + 55, frameRect.top, paint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, frameRect.top + 55, paint);
        canvas.drawLine(frameRect.right - 55, frameRect.top, frameRect.right + 10, frameRect.top, paint);
        canvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.top + 55, paint);
        canvas.drawLine(frameRect.right, frameRect.bottom - 55, frameRect.right, frameRect.bottom + 10, paint);
        canvas.drawLine(frameRect.right - 55, frameRect.bottom, frameRect.right, frameRect.bottom, paint);
        canvas.drawLine(frameRect.left - 10, frameRect.bottom, frameRect.left + 55, frameRect.bottom, paint);
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.left, frameRect.bottom - 55, paint);
    }

    /**
     * Fits the largest rectangle of the ratio into the canvas minus an 80 px margin, then centres
     * it with a 40 px offset on each side. For 1080x1920 at 0.677, the height is (int)(1000/0.677)
     * = 1477, which fits under 1840, so the frame is (40, 221, 1040, 1698). For 1920x1080,
     * 1840/0.677 would exceed 1000, so the height is limited to 1000 and the width becomes 677.
     */
    private Rect computeFrame(int screenWidth, int screenHeight) {
        int margin = 80;
        final int frameWidth = screenWidth - margin;
        final int frameHeight = screenHeight - margin;
        int maskW;
        int maskH = (int) (frameWidth/aspectRatio);
        if(maskH > frameHeight){
            maskW = (int) (frameHeight*aspectRatio);
            maskH = frameHeight;
        } else {
            maskW = frameWidth;
        }
        int frameRight = (frameWidth + maskW) / 2 + margin / 2;
        int frameTop = (frameHeight - maskH) / 2 + margin / 2;
        int frameLeft = (frameWidth - maskW) / 2 + margin / 2;
        int frameBottom = (frameHeight + maskH) / 2 + margin / 2;
        return new Rect(frameLeft, frameTop, frameRight, frameBottom);
    }
}
