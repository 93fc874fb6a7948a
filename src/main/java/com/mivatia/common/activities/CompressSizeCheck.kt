/*
 * Compresses a bitmap as JPEG at a given quality and returns 1 when the output is too large and -1
 * when it fits. It also records every non-too-large output in a shared Ref holder, so the caller
 * can read the last acceptable bytes.
 */
package com.mivatia.common.activities

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal class CompressSizeCheck(
  private val bitmap: Bitmap,
  private val maxSize: Int,
  private val lastGoodImage: Ref.ObjectRef<ByteArray>
) : (Int) -> Int {
  override operator fun invoke(quality: Int): Int {
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    val byteArray = stream.toByteArray()
    // 1: too large, -1: fits, 0: neither range matched
    val result = when (byteArray.size) {
      in maxSize until Int.MAX_VALUE -> 1
      in maxSize downTo 0 -> -1
      else -> 0
    }
    // With maxSize 100, a 100-byte result matches the first range and gives 1, while 99 bytes
    // gives -1 and is stored.
    if (result == -1 || result == 0) {
      lastGoodImage.element = byteArray
    }
    return result
  }
}
