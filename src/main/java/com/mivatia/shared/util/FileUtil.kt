package com.mivatia.shared.util

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Finds files in the app cache directory and reads whole files into memory.
 */
object FileUtil {

  @JvmOverloads
  fun getCacheFile(
    context: Context?,
    fileName: String,
    isTemp: Boolean = true
  ) : File? {
    return try {
      val cacheDir: File? = context?.cacheDir
      val file = File(cacheDir, fileName)

      // A temp request replaces any existing file with an empty one, and an IOException while
      // creating it returns null.
      if (isTemp) {
        if (file.exists()) {
          file.delete()
        }
        file.createNewFile()
      }

      file
    } catch (e: IOException) {
      e.printStackTrace()
      null
    }
  }

  fun readFile(fileUri: String): ByteArray {
    return readFile(File(fileUri))
  }

  fun readFile(file: File): ByteArray {
    RandomAccessFile(file, "r").use { f ->
      val fileLength = f.length()

      // Converting to Int and back changes any length above Int.MAX_VALUE, so such files are
      // rejected before the buffer is allocated.
      if (fileLength.toInt().toLong() != fileLength)
        throw IOException("File size >= 2 GB")

      val data = ByteArray(fileLength.toInt())
      f.readFully(data)

      return data
    }
  }
}
