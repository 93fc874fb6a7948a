/*
 * Collects file and stream helpers: temp and cache file creation, byte-level copying and reading,
 * and EXIF-based photo rotation. Stream copies loop over a fixed buffer until read signals the
 * end, and none of the stream-taking methods close the streams passed in, so callers keep
 * ownership. copyToTemp chains getTempFile and the File copy, and rotateCaptureByExif hands off to
 * rotateImage.
 */
package com.mivatia.common.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtilities {

    private val LOG_TAG = "FileUtils"

    private val DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Returns -1 when more than Int.MAX_VALUE bytes were copied, since the count cannot fit an
     * Int.
     */
    @Throws(IOException::class)
    private fun copy(input: InputStream, output: OutputStream): Int {
        val count = copyLarge(input, output)
        if (count > Integer.MAX_VALUE) {
            return -1
        }
        return count.toInt()
    }

    @JvmOverloads
    fun getTempFile(context: Context, fileName: String, create: Boolean = true): File? {
        try{
            // createTempFile needs a prefix of at least three characters, appends a random part
            // and ".tmp", and already creates the empty file; IOException gives null.
            val out = File.createTempFile(fileName, null, context.cacheDir)
            if (create && !out.exists()){
                out.createNewFile()
            }
            return out
        }catch (e: IOException){
            e.printStackTrace()
            return null
        }
    }

    @JvmOverloads
    fun getCacheFile(context: Context?, fileName: String, create: Boolean = true): File? {
        try{
            // A null context gives a null parent, so the name is taken as a relative path.
            val out = File(context?.cacheDir, fileName)
            if (create) {
                // Recreating the file leaves an existing cache file empty rather than keeping old
                // content.
                if (out.exists()) out.delete()
                out.createNewFile()
            }
            return out
        }catch (e: IOException){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Fields run year, day, month, 12-hour hour, minute, second, then milliseconds after an
     * underscore.
     */
    private val timestampFormat = SimpleDateFormat("yyyyddMMhhmmss_SSS", Locale.getDefault())

    val timestamp: String
        get() = timestampFormat.format(Date())

    fun createDirectory(directory: String) : File {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directory)
        // Failure is only logged; the returned path may not exist.
        val success = folder.exists() || folder.mkdirs()
        if (!success) {
            Logger.debug("FILE_UTILS", "Couldn't create directory: " + folder.absolutePath)
        }
        return folder.absoluteFile
    }

    fun rotateCaptureByExif(photoPath: String, bitmap: Bitmap): Bitmap {
        val ei: ExifInterface
        try {
            ei = ExifInterface(photoPath)
        } catch (e: IOException) {
            // Missing or unreadable EXIF data leaves the bitmap unchanged.
            return bitmap
        }

        when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> return rotateImage(bitmap, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 -> return rotateImage(bitmap, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 -> return rotateImage(bitmap, 270f)

        }
        // Undefined, normal and mirrored orientations fall through to the original bitmap.
        return bitmap
    }

    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        var bytesRead = input.read(buffer)
        while (bytesRead != -1) {
            output.write(buffer, 0, bytesRead)
            bytesRead = input.read(buffer)
        }
    }

    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // createBitmap applies the matrix, so 90 and 270 degrees swap width and height; true
        // enables filtering.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }

    fun copyToTemp(context: Context, filePath: String): String? {
        // padEnd keeps the temp prefix at three or more characters, e.g. "a" becomes "a__".
        val dst = getTempFile(context, File(filePath).name.padEnd(3, '_'))
        if (dst != null){
            val src = File(filePath)
            try {
                copy(src, dst)
                return dst.absolutePath
            } catch (e: IOException){
                e.printStackTrace()
            }
        }
        // Null means the temp file could not be made or the copy failed.
        return null
    }

    @Throws(IOException::class)
    fun getInputStreamBytes(input: InputStream) : ByteArray {
        var baos: ByteArrayOutputStream? = null
        try {

            baos = ByteArrayOutputStream(4096)
            val bis = BufferedInputStream(input)

            val buffer = ByteArray(4096)
            var read: Int

            read = bis.read(buffer, 0, buffer.size)
            // Stops at the first read returning 0 or -1; the input itself stays open.
            while (read > 0) {
                baos.write(buffer, 0, read)
                read = bis.read(buffer, 0, buffer.size)
            }
            baos.flush()

            return baos.toByteArray()
        }
        finally {
            if (baos != null) {
                try {
                    baos.close()
                } catch (ignored: IOException) {}
            }
        }
    }


    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        // FileOutputStream truncates dst, so the copy replaces its content.
        val `in` = FileInputStream(src)
        val out = FileOutputStream(dst)

        val buf = ByteArray(1024)
        var len = `in`.read(buf)
        while (len > 0) {
            out.write(buf, 0, len)
            len = `in`.read(buf)
        }
        `in`.close()
        out.close()
    }

    @Throws(IOException::class)
    fun readFile(file: String): ByteArray {
        return readFile(File(file))
    }

    @Throws(IOException::class)
    fun readFile(file: File): ByteArray {
        return RandomAccessFile(file, "r").use({ f ->
            val length = f.length()
            // The Int round-trip rejects lengths that don't fit an Int, e.g. 3,000,000,000 bytes.
            if (length.toInt().toLong() != length) throw IOException("File size >= 2 GB")

            val data = ByteArray(length.toInt())
            f.readFully(data)
            data
        })
    }

    @Throws(IOException::class)
    fun copyLarge(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytealue = input.read(buffer)
        var count: Long = 0
        while (-1 != bytealue) {
            output.write(buffer, 0, bytealue)
            // A Long count lets copies past 2 GB be totalled without overflow.
            count += bytealue.toLong()
            bytealue = input.read(buffer)
        }
        return count
    }

}
