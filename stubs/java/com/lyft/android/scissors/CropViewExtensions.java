package com.lyft.android.scissors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for Lyft Scissors' CropView extensions: load an image (Uri, File or path) into the
 * crop view and write the crop to a file.
 */
public class CropViewExtensions {

    private final CropView cropView;

    CropViewExtensions(CropView cropView) {
        this.cropView = cropView;
    }

    /** Loads a Uri (file or content), a File or a file path; anything else clears the view. */
    public void load(Object model) {
        // The image is decoded at full size on the calling thread, whereas Scissors hands loading
        // to an image-loading library.
        Bitmap bitmap = null;
        try {
            if (model instanceof Uri) {
                try (InputStream in = cropView.getContext().getContentResolver().openInputStream((Uri) model)) {
                    bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                }
            } else if (model instanceof File) {
                bitmap = BitmapFactory.decodeFile(((File) model).getPath());
            } else if (model instanceof String) {
                bitmap = BitmapFactory.decodeFile((String) model);
            }
        } catch (IOException | SecurityException e) {
            bitmap = null;
        }
        cropView.setImageBitmap(bitmap);
    }

    public CropRequest crop() {
        return new CropRequest(cropView);
    }

    public static class CropRequest {
        private final CropView cropView;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 100;

        CropRequest(CropView cropView) {
            this.cropView = cropView;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Writes the crop to the file; the returned Future is already done. */
        public Future<Void> into(final File file) {
            FutureTask<Void> task = new FutureTask<>(() -> {
                Bitmap bitmap = cropView.crop();
                if (bitmap == null) {
                    throw new IOException("Nothing to crop");
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(format, quality, out);
                }
                return null;
            });
            // The crop and the file write run on the calling thread before this returns, whereas
            // Scissors runs them on a background executor.
            task.run();
            return task;
        }
    }
}
