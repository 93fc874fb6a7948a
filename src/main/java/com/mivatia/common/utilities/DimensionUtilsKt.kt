/*
 * Reads a dimension resource's pixel size, treating negative ids as 0.
 */
@file:JvmName("DimensionUtilsKt")

package com.mivatia.common.utilities

@Deprecated("use dpToPx", ReplaceWith("dpToPx"))
val Int.pixelsRes: Int
    get() = if (this < 0) 0 else resources.getDimensionPixelSize(this)
