/*
 * Extension helpers that turn resource ids into values for a Context or a Fragment. They also
 * launch activities, open the dialer, read intent extras or fragment arguments lazily, find a
 * FragmentManager and scale numbers to pixels. Each mapper property builds a new ResourceMapper
 * around a lambda that resolves one id. The Context mappers accept a null receiver and fall back
 * to null, 0, "" or an empty list. The lazy helpers delay both the id supplier and the resource
 * read until the Lazy is first read.
 */
package com.mivatia.shared.util.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.TypedValue

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.mivatia.shared.R

/**
 * The id supplier and the lookup both run on first access of the Lazy. The other Context lazy
 * helpers below follow the same pattern, each with its own mapper.
 */
fun Context.lazyBoolean(getBooleanRes: () -> Int) = lazy {
    booleans.get(getBooleanRes())
}

fun Context.lazyColor(getColorRes: () -> Int) = lazy {
    colors.get(getColorRes())
}

fun Context.lazyDrawable(getDrawableRes: () -> Int) = lazy {
    drawables.get(getDrawableRes())
}

fun Context.lazyInteger(getIntegerRes: () -> Int) = lazy {
    integers.get(getIntegerRes())
}

fun Context.lazyDimension(getDimensionRes: () -> Int) = lazy {
    dimensions.get(getDimensionRes())
}

fun Context.lazyString(getStringRes: () -> Int) = lazy {
    strings.get(getStringRes())
}

fun Context.lazyStringArray(getStringArrayRes: () -> Int) = lazy {
    stringArrays.get(getStringArrayRes())
}

/**
 * Starts activity A with an intent set up by builder.
 */
inline fun <reified A : AppCompatActivity> Context.launch(builder: Intent.() -> Unit = {}) {
    startActivity(Intent(this, A::class.java).apply(builder))
}

/**
 * A null intent or null context makes this do nothing. Inside apply, the one-argument call
 * resolves to the context's own startActivity, not to this function.
 */
fun startActivity(intent: Intent?, context: Context?) {
    if (intent == null) return
    context?.apply { startActivity(intent) }
}

fun <T> LiveData<T>.subscribe(lifecycleOwner: LifecycleOwner, function: (T) -> Unit) {
    observe(lifecycleOwner, function)
}

/**
 * The theme resolves attr into a fresh TypedValue, following references. With a null context, the
 * empty TypedValue is returned as created.
 */
val Context?.attrs
    get() = ResourceMapper<TypedValue> { attr ->
        TypedValue().also { this?.theme?.resolveAttribute(attr, it, true) }
    }

val Context?.booleans
    get() = ResourceMapper<Boolean?> {
        this?.resources?.getBoolean(it)
    }

val Context.h
    get() = resources.displayMetrics.heightPixels

val Context?.colors
    get() = ResourceMapper<Int> {
        // A null context yields 0, which as a color int reads as fully transparent.
        this?.getColorInt(it) ?: 0
    }

val Context?.dimensions
    get() = ResourceMapper<Float?> {
        this?.resources?.getDimension(it)
    }

val Context?.drawables
    get() = ResourceMapper<Drawable?> {
        this?.getDrawable(it)
    }

val Context?.formattedStrings
    get() = ResourceMapper<FormattedString> {
        FormattedString(this?.resources, it)
    }

val Context.w
    get() = resources.displayMetrics.widthPixels

val Context?.integers
    get() = ResourceMapper<Int?> {
        this?.resources?.getInteger(it)
    }

val Context?.layouts
    get() = ResourceMapper<InflatedView> {
        InflatedView(this, it)
    }

val Context?.stringArrays
    get() = ResourceMapper<List<String>> {
        (this?.resources?.getStringArray(it) ?: arrayOf()).asList()
    }

val Context?.strings
    get() = ResourceMapper<String> {
        this?.resources?.getString(it) ?: ""
    }

/**
 * Walks down the ContextWrapper chain through baseContext until it reaches an AppCompatActivity. A
 * context that is not a wrapper, or a chain without such an activity, gives null.
 */
fun getSupportFragmentManagerFromContext(context: Context?): FragmentManager? {
    var ctx = context
    while (ctx is ContextWrapper) {
        ctx = if (ctx is AppCompatActivity) {
            return ctx.supportFragmentManager
        } else {
            ctx.baseContext
        }
    }
    return null
}

/**
 * Returns early for a null receiver or when number.orNull() gives null. ACTION_DIAL fills in the
 * dialer without placing the call. Any exception from starting it is caught and reported with a
 * toast.
 */
fun Context?.callNumber(number: String?) {
    if (this == null) return
    if (number.orNull() == null) return
    runCatching {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")), this)
    }.onFailure {
        toast(R.string.oops_something_went_wrong_please_try_again)
    }
}

/**
 * The cast to T is unchecked, so a value of the wrong type fails where it is used rather than
 * here.
 */
fun <T> Activity.extra(key: String): Lazy<T> = lazy { (intent?.extras?.get(key)) as T }

/**
 * orDefault runs only when the key is absent or holds null.
 */
fun <T> Activity.extra(key: String, orDefault: () -> T): Lazy<T> = lazy { (intent?.extras?.get(key) ?: orDefault.invoke()) as T }

fun <T> Fragment.extra(key: String): Lazy<T> = lazy { (arguments?.get(key)) as T }

fun <T> Fragment.extra(key: String, orDefault: () -> T): Lazy<T> = lazy { (arguments?.get(key) ?: orDefault.invoke()) as T }

@ColorInt
private fun Context?.getColorInt(@ColorRes colorRes: Int): Int {
    if (this == null) return 0
    // Context.getColor exists from API 23; older versions use the Resources overload, which takes
    // no theme.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        getColor(colorRes)
    else
        resources.getColor(colorRes)
}

/**
 * Multiplies by display density and truncates toward zero. For example, 10 at density 2.625 gives
 * 26.25, which becomes 26.
 */
fun Number.toPx(context: Context): Int = (toFloat() * context.resources.displayMetrics.density).toInt()

fun Context.toPx(value: Int): Int = value.toPx(this)

fun Context.toPx(value: Float): Int = value.toPx(this)

/**
 * Unlike the Context versions, most Fragment mappers read resources directly, which needs the
 * fragment to be attached. attrs and colors go through the nullable context instead.
 */
val Fragment.attrs
    get() = ResourceMapper<TypedValue> { attr -> TypedValue().also { context?.theme?.resolveAttribute(attr, it, true) } }

val Fragment.booleans
    get() = ResourceMapper<Boolean> { resources.getBoolean(it) }

val Fragment.colors
    get() = ResourceMapper<Int> { context.getColorInt(it) }

val Fragment.dimensions
    get() = ResourceMapper<Float> { resources.getDimension(it) }

/**
 * The drawable is resolved against the context's theme, or with no theme if the context is null.
 */
val Fragment.drawables
    get() = ResourceMapper<Drawable> { resources.getDrawable(it, context?.theme) }

val Fragment.formattedStrings
    get() = ResourceMapper<FormattedString> { FormattedString(resources, it) }

val Fragment.integers
    get() = ResourceMapper<Int> { resources.getInteger(it) }

val Fragment.layouts
    get() = ResourceMapper<InflatedView> { InflatedView(context, it) }

val Fragment.stringArrays
    get() = ResourceMapper<List<String>> { resources.getStringArray(it).asList() }

val Fragment.strings
    get() = ResourceMapper<String> { resources.getString(it) }

/**
 * As with the Context helpers, nothing is read until the Lazy's value is first requested.
 */
fun Fragment.lazyBoolean(getBooleanRes: () -> Int) = lazy {
    booleans.get(getBooleanRes())
}

fun Fragment.lazyColor(getColorRes: () -> Int) = lazy {
    colors.get(getColorRes())
}

fun Fragment.lazyDrawable(getDrawableRes: () -> Int) = lazy {
    drawables.get(getDrawableRes())
}

fun Fragment.lazyInteger(getIntegerRes: () -> Int) = lazy {
    integers.get(getIntegerRes())
}

fun Fragment.lazyDimension(getDimensionRes: () -> Int) = lazy {
    dimensions.get(getDimensionRes())
}

fun Fragment.lazyString(getStringRes: () -> Int) = lazy {
    strings.get(getStringRes())
}

fun Fragment.lazyStringArray(getStringArrayRes: () -> Int) = lazy {
    stringArrays.get(getStringArrayRes())
}
