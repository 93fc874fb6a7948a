package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Lyft Scissors' CropView: shows the loaded image and crops the centre square of it
 * (the viewport ratio 1:1).
 */
public class CropView extends ImageView {

    public CropView(Context context) {
        super(context);
        // The crop is a fixed centre crop with no pan or zoom, whereas Scissors lets the user move
        // and scale the image under its viewport.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CropViewExtensions extensions() {
        return new CropViewExtensions(this);
    }

    /** The centre square of the loaded image, or null when nothing is loaded. */
    public Bitmap crop() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
