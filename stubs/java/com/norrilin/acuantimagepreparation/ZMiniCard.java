// Stand-in for the capture SDK's native document detector behind ImageProcessing (served by no
// registry): the whole image is the document, sharp and glare-free.
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * Document detector and image metrics used by ImageProcessing, in plain Java (the native detector
 * is not part of this build). The whole image is taken as the document: detection always finds
 * it, its region is the image's corners and cropping scales it to the target width. There is no
 * MRZ detection; sharpness and glare grade every image as sharp (1) and glare-free (1).
 */
class ZMiniCard {
    enum CardType { id, passport, none }

    private Point[] region;
    private CardType cardType = CardType.none;
    private int targetWidth;
    private int targetHeight;

    ZMiniCard() {
    }

    /** @return 1 when a document was found */
    int detectDocumentLight(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return 0;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        region = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        cardType = CardType.id;
        targetWidth = Math.max(w, h);
        targetHeight = Math.min(w, h);
        return 1;
    }

    Point[] getDocumentRegion() {
        return region;
    }

    CardType getCardType() {
        return cardType;
    }

    int getTargetWidth() {
        return targetWidth;
    }

    int getTargetHeight() {
        return targetHeight;
    }

    /** Cuts the region's bounding box out of the bitmap and scales it to the given width. */
    Bitmap cropDocument(Bitmap bitmap, Point[] corners, int width) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (Point p : corners) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(bitmap.getWidth(), right);
        bottom = Math.min(bitmap.getHeight(), bottom);
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        int height = Math.max(1, Math.round(width * (float) cut.getHeight() / cut.getWidth()));
        return Bitmap.createScaledBitmap(cut, width, height, true);
    }

    /** @return 1 when an MRZ was found; never, without the native detector */
    int detectMrz(Bitmap bitmap) {
        return 0;
    }

    float glare(Bitmap bitmap) {
        return 1f;
    }

    float sharpness(Bitmap bitmap) {
        return 1f;
    }

    /** Scales the bitmap so that its longer side is at most maxDimension. */
    Bitmap resize(Bitmap bitmap, int maxDimension) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxDimension) return bitmap;
        float f = (float) maxDimension / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * f), Math.round(bitmap.getHeight() * f), true);
    }

    /** Black and white by luminance around the middle grey. */
    Bitmap threshold(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            px[i] = lum < 128 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    void release() {
        region = null;
    }
}
