/*
 * Crops the image in a CropView and writes the result to a file, returning the crop request's
 * Future.
 */
package com.mivatia.common.domain;

import android.graphics.Bitmap;

import com.lyft.android.scissors.CropView;
import com.lyft.android.scissors.CropViewExtensions;

import java.io.File;
import java.util.concurrent.Future;

public class CropHelper {
    public static Future<Void> IntoFile(CropView cropView, File file) {
        CropViewExtensions.CropRequest request = cropView.extensions().crop();
        // PNG is lossless, so this quality value does not change the output.
        request.quality(100);
        request.format(Bitmap.CompressFormat.PNG);
        return request.into(file);
    }
}
