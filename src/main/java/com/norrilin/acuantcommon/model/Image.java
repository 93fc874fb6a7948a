/*
 * Mutable holder for a bitmap, its corner points, scale, quality, status flags and an Error;
 * processed starts false.
 */
package com.norrilin.acuantcommon.model;

import android.graphics.Bitmap;
import android.graphics.Point;

public class Image {
    public Bitmap bitmap;
    public Point[] corners;
    public float scale;
    public boolean processed = false;
    public boolean valid;
    public Error error;
    public int quality;
}
