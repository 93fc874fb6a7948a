/*
 * Holds a file name with a nullable input stream and a nullable type string.
 */
package com.mivatia.common.network

import java.io.InputStream

data class FileStreamData(val fileName: String, val data: InputStream?, val type: String?)
