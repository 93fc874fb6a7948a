/*
 * Builds multipart form-data parts for uploads: the Bitmap version JPEG-encodes into an in-memory
 * buffer and passes the bytes to the ByteArray version, which wraps them with the given media
 * type.
 */
package com.mivatia.shared.util.extensions

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Convert [Bitmap] to occasions of [MultipartBody.Part]
 */
fun Bitmap?.asRequestBody(
    name: String = "image",
    fileName: String = "$name.jpg",
    quality: Int = 100
): MultipartBody.Part {
    val imageStream = ByteArrayOutputStream()
    // A null bitmap skips compression, so the part is sent with an empty body instead of failing.
    if (this != null) {
        compress(Bitmap.CompressFormat.JPEG, quality, imageStream)
    }
    val data = imageStream.toByteArray()
    return data.asRequestBody(name, fileName, "image/jpeg")
}

/**
 * Convert [ByteArray] to occasions of [MultipartBody.Part]
 */
fun ByteArray.asRequestBody(
    name: String = "image",
    fileName: String = "$name.jpg",
    mediaType: String = "image/jpeg"
): MultipartBody.Part =
    MultipartBody.Part.createFormData(
        name,
        fileName,
        toRequestBody(mediaType.toMediaTypeOrNull(), 0, size)
    )
