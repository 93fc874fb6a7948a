/*
 * Shrinks images to JPEG bytes under a size limit by searching over quality levels, and either
 * saves the result as a temporary cache file or decodes it back into a Bitmap.
 */
@file:JvmName("FileUtilKt")

package com.mivatia.shared.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.io.createTempFile

suspend fun compressImage(
  context: Context?, uri: Uri?,
  defaultMaxSize: Int = 2048000,
): File? {

  if (context == null) {
    return null
  }

  return try {
    val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)

    val tempImagesFolder = File(context.cacheDir, "tempImageFiles")
    tempImagesFolder.mkdir()

    val tempFile = createTempFile(suffix = ".jpg", directory = tempImagesFolder)

    val imageBytes = bitmap.compressImageToByteArray(defaultMaxSize)
    // If no quality fits the limit the bytes are null, so the !! throws and the catch returns
    // null.
    tempFile.writeBytes(imageBytes!!)

    tempFile

  } catch (e: Exception) {
    e.printStackTrace()
    null
  }
}

suspend fun Bitmap?.compressImageToByteArray(
  defaultMaxSize: Int = 2048000,
): ByteArray? {

  if (this == null) {
    return null
  }

  return try {
    var finalByteArray: ByteArray? = null

    (0..100).toList().binarySearch { middle ->
      val outBitmapData = ByteArrayOutputStream()

      compress(Bitmap.CompressFormat.JPEG, middle, outBitmapData)
      val bitmapSize = outBitmapData.toByteArray().size

      // A size over the limit returns 1, so the binary search tries lower qualities; a size within
      // it returns -1 and keeps the bytes, so the last kept array is the highest fitting quality
      // probed. For example, if quality 50 yields 3 MB, the search moves on to 0..49.
      when {
        bitmapSize in defaultMaxSize until Int.MAX_VALUE -> 1
        bitmapSize in 0..defaultMaxSize -> {
          finalByteArray = outBitmapData.toByteArray()
          -1
        }
        else -> {
          finalByteArray = outBitmapData.toByteArray()
          0
        }
      }
    }

    finalByteArray

  } catch (e: Exception) {
    e.printStackTrace()
    null
  }
}

suspend fun Bitmap?.compressImage(
  defaultMaxSize: Int = 2048000,
) = this.compressImageToByteArray(defaultMaxSize)?.let { ba ->
  BitmapFactory.decodeByteArray(ba, 0, ba.size)
}
