@file:JvmName("DimensionUtilsKt")

package com.mivatia.common.utilities

@Deprecated("use dpToPx", ReplaceWith("dpToPx"))
fun getPixelsRes(size: Int): Int
    = if (size < 0) 0 else resources.getDimensionPixelSize(size)
