package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Draws its text rotated 90 degrees counter-clockwise. Measure and frame swap width and height so
 * the laid-out box matches the rotated text.
 */
public class WatermarkTextView extends TextView{

    public WatermarkTextView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas c) {
        // Shifting down by the width and then rotating maps the content into the swapped box.
        // The clip is intersected with any clip set by the parent.
        c.translate(0,this.getWidth());
        c.rotate(-90);
        c.clipRect(0, 0, getWidth(), getHeight());
        super.draw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Swaps the width and height of the frame, keeping left and top.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom)
    {
        return super.setFrame(left, top, left + (bottom - top), top + (right - left));
    }
}
