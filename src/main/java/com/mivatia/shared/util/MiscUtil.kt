package com.mivatia.shared.util

import android.graphics.Color
import androidx.annotation.ColorInt

// Alpha extension for Int type. Provide Float from 0.0 to 1.0,
// where 0 means fully transparent, 1 means fully opaque.
// for example, red.alpha(0.5f) gives half-transparent red.
@ColorInt
fun @receiver:ColorInt Int.alpha(alpha: Float) = Color.argb(
    (alpha * 255).toInt(),
    Color.red(this),
    Color.green(this),
    Color.blue(this)
)

/**
 * Runs [block] with all arguments when none of them is null, otherwise returns null.
 */
inline fun <T1: Any, T2: Any, R: Any> multiLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    // A null result means either some argument was null or the block returned null. Being inline,
    // a return inside the block returns from the caller.
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

/**
 * All arguments are evaluated before the check, even when an earlier one is already null.
 */
inline fun <T1: Any, T2: Any, T3: Any, R: Any> multiLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

inline fun <T1: Any, T2: Any, T3: Any, T4: Any, R: Any> multiLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

inline fun <T1: Any, T2: Any, T3: Any, T4: Any, T5: Any, R: Any> multiLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null
}

inline fun <T1: Any, T2: Any, T3: Any, T4: Any, T5: Any, T6: Any, R: Any> multiLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, p6: T6?, block: (T1, T2, T3, T4, T5, T6) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null && p6 != null) block(p1, p2, p3, p4, p5, p6) else null
}
