/*
 * Keeps each processed camera frame as a Bitmap while another face detector does the detection.
 * detect reads the frame's grayscale buffer as NV21, encodes it to JPEG, decodes it back, rotates
 * it and stores it in bitmap. It then passes the unchanged frame to the delegate. The other
 * overrides pass straight through.
 */
package com.norrilin.acuantfacecapture.detector

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import java.io.ByteArrayOutputStream

class FaceDetector(private val mDelegate: Detector<Face>) : Detector<Face>() {
    /**
     * Holds the last frame decoded by detect. It is null until detect first runs and is replaced
     * on each call.
     */
    var bitmap: Bitmap? = null
        private set

    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun detect(frame: Frame): SparseArray<Face> {
        val mByteArray = frame.grayscaleImageData.array()
        //Build yuv image
        val yuvImage = YuvImage(
            mByteArray,
            ImageFormat.NV21,
            frame.metadata.width,
            frame.metadata.height,
            null
        )
        //Encode as JPEG
        val out = ByteArrayOutputStream()
        yuvImage.compressToJpeg(
            Rect(0, 0, frame.metadata.width, frame.metadata.height),
            100,
            out
        )
        val imageBytes = out.toByteArray()

        //Decode image
        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        // A 640x480 frame becomes a 480x640 bitmap after the 270 degree turn.
        bitmap = rotateBitmap(bitmap as Bitmap, 270F)
        // The delegate sees the original frame, so face positions follow the frame's orientation,
        // not the bitmap's.
        return mDelegate.detect(frame)
    }

    override fun isOperational(): Boolean {
        return mDelegate.isOperational
    }

    override fun setFocus(i: Int): Boolean {
        return mDelegate.setFocus(i)
    }

}
