/*
 * Wraps ZMiniCard in static helpers that crop a document or passport from a photo, locate an MRZ
 * region, score glare and sharpness, and resize or threshold bitmaps. Every helper that uses
 * ZMiniCard creates a fresh one, calls it and releases it in a finally block, so no detector
 * outlives a call. The crop paths turn detected corners into an Image carrying corners, an
 * estimated dpi, an aspect-ratio scale and validity, and map failures to Error codes -7 (crop
 * failed), -8 (out of memory) and -21 (dpi below mMinResolution). The static mMinResolution is
 * shared state: cropImage rewrites it on every call and autoCropDocument only reads it. The timing
 * variants wrap a call with wall-clock milliseconds.
 */
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import com.norrilin.acuantcommon.helper.CardDetectorHelper;
import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.model.CroppingData;

import kotlin.Pair;

class ImageProcessing {

    /**
     * Dpi threshold shared by all callers and threads; cropImage sets it from the mode on each
     * call, while autoCropDocument only reads it, so it sees whatever the last cropImage call left
     * (600 before any call).
     */
    private static int mMinResolution = 600;

    /**
     * Divides the longer side in pixels by 4.92 for passports and by 3.37 for every other card
     * type, truncating. For example, a 2024 px wide id crop gives 2024 / 3.37 ≈ 600.6, so 600, and
     * a 2952 px passport gives 2952 / 4.92 = 600.
     */
    private static int estimateDpi(int length, int width, ZMiniCard.CardType cardType) {
        double maxSide = Math.max(length, width);
        return cardType != ZMiniCard.CardType.id && cardType == ZMiniCard.CardType.passport ? (int) (maxSide / 4.92) : (int) (maxSide / 3.37);
    }

    /**
     * Detects a document, crops it to a width derived from the card type and fills a new Image;
     * failures are reported in image.error rather than thrown, so an Image is returned on every
     * path, possibly holding only an error.
     */
    static Image cropImage(CroppingData data, ProcessingMode mode) {
        ZMiniCard miniCard = null;

        ZMiniCard.CardType cardType;
        boolean shouldAutocrop;

        Image image = new Image();

        // DataCapture mode lowers the dpi threshold from 600 to 300; other modes restore the
        // field to 600.
        if (mode == ProcessingMode.DataCapture) {
            mMinResolution = 300;
        } else {
            mMinResolution = 600;
        }

        try {
            int flags;
            int size;
            int dpi;
            // Defaults to id and is only replaced when detection succeeds, which is also the only
            // path that uses it.
            cardType = ZMiniCard.CardType.id;

            miniCard = new ZMiniCard();
            flags = miniCard.detectDocumentLight(data.bitmap);

            // A flag of 1 means the detector found a document; any other value leads to error -7
            // below.
            if (flags == 1) {
                shouldAutocrop = true;
                image.corners = miniCard.getDocumentRegion();
                cardType = miniCard.getCardType();
            } else {
                shouldAutocrop = false;
            }

            if (shouldAutocrop) {
                // The crop width comes from the card type and the detector's target dimensions;
                // see computeTargetWidth.
                size = computeTargetWidth(cardType, miniCard.getTargetWidth(), miniCard.getTargetHeight());
                Bitmap bitmap = miniCard.cropDocument(data.bitmap,  image.corners, size);

                int length = bitmap.getHeight();
                int width = bitmap.getWidth();

                if(cardType == ZMiniCard.CardType.passport) {
                    image.processed = true;
                }

                // Dpi is estimated from the cropped bitmap's own size, so it follows the target
                // width chosen above rather than the resolution of the source photo.
                dpi = estimateDpi(length, width, cardType);
                image.quality = dpi;
                image.bitmap = bitmap;

                image.scale = CardDetectorHelper.calculateAspectRatio(image.bitmap.getWidth(),image.bitmap.getHeight());

                image.valid = isAspectRatioValid(image.scale,cardType);
                image.processed =  cardType == ZMiniCard.CardType.passport ? true : false;

                // A low dpi adds error -21 but keeps the bitmap, scale and validity, so callers
                // receive both the crop and the warning.
                if (dpi < ImageProcessing.mMinResolution) {
                    image.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
                }
            } else {
                image.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            }
        } catch (OutOfMemoryError e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }

            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } catch (Exception e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }
            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } finally {
            // The detector is released on every path, including after an exception.
            if (miniCard != null) {
                miniCard.release();
            }

        }

        return image;
    }

    /**
     * Runs cropImage and returns the image together with the elapsed wall-clock milliseconds as a
     * Kotlin Pair.
     */
    static Pair<Image, Long> cropImageWithTiming(CroppingData data, ProcessingMode mode) {

        long start = System.currentTimeMillis();

        Image image = cropImage(data, mode);

        long elapsedTime = System.currentTimeMillis() - start;

        return new Pair<>(image, elapsedTime);

    }


    /**
     * Crops the caller's image in place using corners it already holds, at a fixed width of 1320,
     * and returns that same object. With null corners or a count other than four, the bitmap is
     * left untouched and no error is set. Errors carry only the code plus the exception message.
     */
    static Image cropFromRegion(CroppingData data, Image image) {

        ZMiniCard miniCard = null;
        try {
            miniCard = new ZMiniCard();

            if (image.corners != null && image.corners.length == 4) {
                image.bitmap = miniCard.cropDocument(data.bitmap,  image.corners, 1320);
            }
        } catch (OutOfMemoryError e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }

            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-8);
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } catch (Exception e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }

            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-7);
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }

        }

        return image;

    }
    /**
     * Detects a document and reports dpi, scale and validity from the corner geometry alone,
     * without producing a cropped bitmap. Unlike cropImage, it starts from type none, treats an
     * unknown type as a failure and leaves mMinResolution unchanged.
     */
    static Image autoCropDocument(CroppingData data) {
        ZMiniCard miniCard = null;
        boolean shouldAutocrop;
        ZMiniCard.CardType cardType;
        Image image = new Image();

        try {
            cardType = ZMiniCard.CardType.none;
            miniCard = new ZMiniCard();
            int flags = miniCard.detectDocumentLight(data.bitmap);
            if (flags == 1) {
                image.corners = miniCard.getDocumentRegion();
                cardType = miniCard.getCardType();
                // A detected region without a known card type counts as a failed crop
                shouldAutocrop = cardType != ZMiniCard.CardType.none;
            } else {
                shouldAutocrop = false;
            }
            if (!shouldAutocrop) {
                image.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            } else {
                int dpi;
                // Size comes from the averaged quadrilateral sides, so the dpi reflects the
                // document's extent in the source photo.
                Size size = getDocumentSize(image.corners);
                dpi = estimateDpi(size.getHeight(), size.getWidth(), cardType);
                image.quality = dpi;
                image.scale = CardDetectorHelper.calculateAspectRatio(size.getWidth(),size.getHeight());
                image.valid = isAspectRatioValid(image.scale,cardType);
                image.processed =  cardType == ZMiniCard.CardType.passport ? true : false;

                if (dpi < ImageProcessing.mMinResolution) {
                    image.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
                }

            }

        } catch (OutOfMemoryError e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }
            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } catch (Exception e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }
            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }
        }
        return image;
    }
    /**
     * Detects the MRZ region of the document and stores its corners; sets an error if none is found.
     */
    static Image cropMrzDocument(CroppingData data) {
        ZMiniCard miniCard = null;
        boolean autoCroppingSucceeded;
        Image image = new Image();

        try {
            miniCard = new ZMiniCard();
            // detectMrz looks for the MRZ band rather than a whole document; a flag of 1 means it
            // was found, and its region is stored as the corners with processed set.
            int flags = miniCard.detectMrz(data.bitmap);

            if (flags == 1) {
                autoCroppingSucceeded = true;
                image.corners = miniCard.getDocumentRegion();
                image.processed =  true;
            } else {
                autoCroppingSucceeded = false;
            }

            if (!autoCroppingSucceeded) {
                com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-7);
                ocrError.message = "Could not crop image";
                image.error = ocrError;
            } else {

                int maxDistance = 0;

                for (int i = 1; i < image.corners.length; i++) {
                    int dx = Math.abs(image.corners[i - 1].x - image.corners[i].x);
                    int dy = Math.abs(image.corners[i - 1].y - image.corners[i].y);

                    if (dx > maxDistance) {
                        maxDistance = dx;
                    }

                    if (dy > maxDistance) {
                        maxDistance = dy;
                    }

                }


            }
        } catch (OutOfMemoryError e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }
            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-8);
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } catch (Exception e) {
            if (image.bitmap != null) {
                image.bitmap.recycle();
            }
            com.norrilin.acuantcommon.model.Error ocrError = new com.norrilin.acuantcommon.model.Error(-7);
            ocrError.message = e.getMessage();
            image.error = ocrError;
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }
        }
        return image;
    }

    /**
     * Euclidean distance between two points, computed in double and truncated toward zero.
     */
    private static int distance(Point a, Point b) {

        return (int) Math.sqrt(Math.pow((double) a.x - b.x, 2) + Math.pow((double) a.y - b.y, 2));
    }

    /**
     * Averages opposite sides of the quadrilateral in corner order 0-1-2-3 and puts the larger
     * average first, so width is never smaller than height. For sides 1000, 640, 1010 and 630, w =
     * 1005 and h = 635, giving Size(1005, 635). Null corners or a count other than four give
     * Size(0, 0).
     */
    private static Size getDocumentSize(Point[] corners) {
        Size size = new Size(0, 0);
        if (corners != null && corners.length == 4) {
            int d1 = distance(corners[0], corners[1]);
            int d2 = distance(corners[1], corners[2]);
            int d3 = distance(corners[2], corners[3]);
            int d4 = distance(corners[3], corners[0]);

            int w = (d1 + d3) / 2;
            int h = (d2 + d4) / 2;

            if (w > h)
                size = new Size(w, h);
            else
                size = new Size(h, w);
        }
        return size;
    }

    /**
     * Returns 2024 for id and 2952 for every other type when the target is landscape; when
     * targetWidth is not greater than targetHeight, that base is scaled by their ratio. For a
     * non-id target of 800 by 1000, 2952 * 0.8 = 2361.6, which truncates to 2361.
     */
    private static int computeTargetWidth(ZMiniCard.CardType cardType, int targetWidth, int targetHeight) {
        float idWidth = 2952;

        if(cardType != ZMiniCard.CardType.id) {
            if(targetWidth > targetHeight) {
                idWidth = 2952;
            } else {

                float targetAspect = (float) targetWidth / (float) targetHeight;
                idWidth = idWidth * targetAspect;


            }
        } else {
            if(targetWidth > targetHeight) {
                idWidth = 2024;
            } else {
                idWidth = 2024;
                float targetAspect = (float) targetWidth / (float) targetHeight;
                idWidth = idWidth * targetAspect;

            }

        }

        return (int) idWidth;


    }

    /**
     * Computes glare
     */
    static int getGlarePercent(Bitmap bitmap) {
        // Null input and any Exception from the detector both yield -1, so callers must treat
        // negative values as no result.
        if (bitmap == null) {
            return -1;
        }

        ZMiniCard miniCard = null;
        int glare = -1;

        try {
            miniCard = new ZMiniCard();
            // The detector's value is multiplied by 100 and truncated; errors that are not
            // Exceptions, such as OutOfMemoryError, are not caught here.
            glare = (int) (miniCard.glare(bitmap) * 100f);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }
        }

        return glare;
    }

    /**
     * Pairs the glare score with the wall-clock milliseconds it took.
     */
    static Pair<Integer, Long> getGlareWithTime(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        int glare = getGlarePercent(bitmap);
        long elapsed = System.currentTimeMillis() - start;
        return new Pair<>(glare, elapsed);
    }

    /**
     * Returns the resized bitmap, or null on failure; in that case the input bitmap has already
     * been recycled, so callers must not use it again.
     */
    static Bitmap resizeBitmap(Bitmap bitmap, int maxDimension) {
        ZMiniCard miniCard = null;
        try {
            miniCard = new ZMiniCard();
            return miniCard.resize(bitmap,maxDimension);

        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
            }

        } finally {
            if (miniCard != null) {
                miniCard.release();
            }

        }

        return null;
    }

    /**
     * Computes sharpness
     */
    static int getSharpnessPercent(Bitmap bitmap) {
        // Same contract as getGlarePercent: -1 for null input or an Exception, and the local named
        // glare holds the sharpness score times 100.
        if (bitmap == null) {
            return -1;
        }

        ZMiniCard miniCard = null;
        int glare = -1;

        try {
            miniCard = new ZMiniCard();
            glare = (int) (miniCard.sharpness(bitmap) * 100f);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }
        }

        return glare;
    }

    static Pair<Integer, Long> getSharpnessWithTime(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        int glare = getSharpnessPercent(bitmap);
        long elapsed = System.currentTimeMillis() - start;
        return new Pair<>(glare, elapsed);
    }
    /**
     * Returns the thresholded bitmap or null; unlike the glare and sharpness helpers it also
     * catches OutOfMemoryError, and it leaves the input bitmap unrecycled.
     */
    static Bitmap thresholdBitmap(Bitmap bitmap) {
        ZMiniCard miniCard = null;

        try {
            miniCard = new ZMiniCard();
            return miniCard.threshold(bitmap);

        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        } finally {
            if (miniCard != null) {
                miniCard.release();
            }
        }

        return null;
    }

    /**
     * Bounds are inclusive: a scale of 1.5 passes and 1.8 fails.
     */
    private static boolean isAspectRatioValid(float scale, ZMiniCard.CardType cardType) {

        boolean valid = true;

            // Accepted aspect-ratio range; NaN counts as invalid
            if(!(scale >= 1.25F && scale <= 1.75F)) {
                valid = false;
            }


        return valid;

    }



}
