// Stand-in for cvlib's Converter (native preview-frame converter, served by no registry): only
// the member this app calls, done with the platform's YuvImage.
package cvlib.zcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public final class Converter {
    private Converter() { }

    /** Converts an NV21 preview frame to a bitmap; null when the frame cannot be read. */
    public static Bitmap convertToBitmap(byte[] data, int width, int height) {
        try {
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out)) return null;
            byte[] jpeg = out.toByteArray();
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
