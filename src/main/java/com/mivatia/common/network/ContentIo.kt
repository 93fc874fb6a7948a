/*
 * Reads a content URI's display name, or returns null when the query gives no cursor or no rows.
 */
package com.mivatia.common.network

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

fun ContentResolver.getFileName(uri: Uri): String? = query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
    with(it) {
        if (moveToFirst()) getString(0) else null
    }
}
