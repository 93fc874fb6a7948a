/*
 * Stand-alone helpers for boolean collections, nullables, stacks, request codes and MD5 file
 * hashing.
 */
package com.mivatia.shared.util.extensions

import android.util.Base64
import java.io.File
import java.security.MessageDigest
import java.util.ArrayDeque
import kotlin.math.abs

/**
 * An empty collection gives false here and in anyTrue, but true in allTrue and allFalse.
 */
fun Collection<Boolean>.anyFalse() = isNotEmpty() && any { it == false }

fun Collection<Boolean>.anyTrue() = isNotEmpty() && any { it == true }

fun Collection<Boolean>.allTrue() = isEmpty() || all { it == true }

fun Collection<Boolean>.allFalse() = isEmpty() || all { it == false }

fun Boolean?.trueOrNull() = takeIf { it == true }

fun Boolean?.falseOrNull() = takeIf { it == false }

fun <T : Collection<E>, E> T?.nullIfEmpty(): T? = this?.takeIf { it.isNotEmpty() }

fun Any?.isNull() = this == null
fun Any?.isNotNull() = this != null

/**
 * T is resolved at the call site, so an object typed as its supertype yields the supertype's
 * simple name.
 */
inline val <reified T : Any> T.TAG: String
    get() = T::class.java.simpleName

/**
 * The deque keeps the collection's iteration order, so pop() returns the collection's first
 * element first.
 */
fun <E> Collection<E>?.asStack(): ArrayDeque<E>?
        = this?.run { ArrayDeque<E>(size).also { it.addAll(this) } }

infix fun <T : Number> T?.orElse(n: T): T = this ?: n

fun <T> Pair<T, T>.random(): T? = toList().randomOrNull()

// Folds the absolute value into the 0..65535 range used for request codes
fun Int.asRequestCode(): Int {
    var code = abs(this)
    // Example: 70000 fails the range check once, loses 65535 and returns 4465.
    while (code !in 0..65535) {
        code -= 65535
        if (code < 0) break
    }
    return abs(code)
}

inline fun <T : Collection<E>, reified E> T?.indexOrNull(predicate: (E) -> Boolean): Int?
        = this?.indexOfFirst(predicate)?.takeUnless { it < 0 }

/**
 * Hashes 1024-byte chunks and returns MD5 as one-line Base64, or null for a null file.
 */
fun File?.calculateMD5(): String? {
    this?.inputStream()?.use { ins ->
        return Base64.encodeToString(MessageDigest.getInstance("MD5").run {
            val buffer = ByteArray(1024)
            var read = ins.read(buffer)
            while (read > 0) {
                update(buffer, 0, read)
                read = ins.read(buffer)
            }
            digest()
        }, Base64.NO_WRAP)
    }
    return null
}

val Int.asRequestCode: Int get() = asRequestCode()
