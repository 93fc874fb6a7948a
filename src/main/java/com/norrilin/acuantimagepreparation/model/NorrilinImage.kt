/*
 * Holds EXIF metadata read from the file at the given path, together with int and boolean values
 * that callers set and read back through paired one-letter methods.
 */
package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

class NorrilinImage @Throws(IOException::class) constructor(image:Bitmap, private val url:String) {

    private var a: Int = 0
    private var b: Boolean = false
    /**
     * These two stay -1 until k or i sets them, and d() and c() read them back.
     */
    private var c: Int = -1
    private var d: Int = -1

    /**
     * ExifInterface reads the file at url when the object is built, so an unreadable path makes
     * the constructor throw IOException.
     */
    private var e:ExifInterface? = ExifInterface(url)

    fun a(): Int = a

    fun b(): ExifInterface? = e

    fun c(): Int = d

    fun d(): Int = c

    fun e(): Boolean = b

    fun h(a: Int) {
        this.a = a
    }

    fun i(d: Int) {
        this.d = d
    }

    fun j(b: Boolean) {
        this.b = b
    }

    fun k(c: Int) {
        this.c = c
    }

    fun f(f: Float) {

    }

    fun g(z: Boolean) {

    }
}
