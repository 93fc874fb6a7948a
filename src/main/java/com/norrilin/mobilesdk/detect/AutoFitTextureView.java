/*
 * A TextureView whose measured size follows an aspect ratio. setAspectRatio stores the ratio and
 * requests a new layout pass, and onMeasure then sizes the view from the parent's limits.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

        private int ratioWidth = 0;
        private int ratioHeight = 0;

        public AutoFitTextureView(Context context) {
                this(context, null);
        }

        public AutoFitTextureView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
        }

        public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }

        public void setAspectRatio(int width, int height) {
                if (width < 0 || height < 0) {
                        throw new IllegalArgumentException("Size cannot be negative.");
                }
                ratioWidth = width;
                ratioHeight = height;
                requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // A zero in either part means no ratio is set, so the view takes the full size it
                // is offered.
                if (0 == ratioWidth || 0 == ratioHeight) {
                        setMeasuredDimension(width, height);
                } else {
                        // The view covers the offered space instead of fitting inside it, so one
                        // side can exceed its limit: offered 1080x1920 at 3:4 gives 1920*3/4 =
                        // 1440, which is not below 1080, so it measures 1440x1920; integer
                        // division truncates.
                        if (width > height * ratioWidth / ratioHeight) {
                                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
                        } else {
                                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
                        }
                }
        }
}
