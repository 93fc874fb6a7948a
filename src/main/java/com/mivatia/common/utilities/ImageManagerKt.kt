package com.mivatia.common.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * The receiver is a drawable resource id, resolved through the injected resources. Without size,
 * this returns the drawable's bitmap, or null if it is not a BitmapDrawable.
 */
@Deprecated("")
fun Int.asBitmap(size: Int? = null): Bitmap? {

    size?.let {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, this, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, it, it)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeResource(resources, this, options) ?: return null

        // This forces an exact size × size square, so non-square images are stretched.
        return Bitmap.createScaledBitmap(bitmap, it, it, false)
    }



   return( (resources.getDrawable(
           this, null) as? BitmapDrawable)?.bitmap)


}

/**
 * Example: a 1000×600 image with a 200×200 request gives a heightRatio of 3 and a widthRatio of 5,
 * so the result is 3. The image decodes to about 333×200.
 */
private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int,
                                  reqHeight: Int): Int {
    // Raw height and width of image
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

        // Calculate ratios of height and width to requested height and width
        val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
        val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

        // Choose the smallest ratio as inSampleSize value, this will guarantee
        // a final image with both dimensions larger than or equal to the
        // requested height and width.
        inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
    }

    // Returns 1 when the image already fits within the request.
    return inSampleSize
}
