/*
 * Holds one Android Bitmap in a public mutable field and has no other state.
 */
package com.norrilin.acuantimagepreparation.model;

import android.graphics.Bitmap;

public class CroppingData {
    public Bitmap bitmap;
}
