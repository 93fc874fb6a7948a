/*
 * Reads and writes Android Intent extras and Bundle entries keyed by an enum constant's name, so
 * one enum value names the same slot on both the writing and the reading side. Readers accept a
 * null receiver and return null or a default instead of throwing. Intent writers create a new
 * Intent when the receiver is null and return the Intent so calls can be chained, while Bundle
 * writers need a non-null Bundle and return Unit. Because the key is key.name, renaming an enum
 * constant changes the stored key, and constants with the same name in different enums share one
 * slot.
 */
package com.mivatia.common.utilities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

//region Intents

// region Read

public inline fun Intent?.has(key: Enum<*>): Boolean =
    this.let { it?.hasExtra(key.name) ?: false }

/**
 * The extra is cast with as? to T, so a null Intent, a missing key or a stored null all yield
 * null.
 */
public inline fun <T> Intent?.serializable(key: Enum<*>): T? =
    this.let { it?.getSerializableExtra(key.name) } as? T

/**
 * Returns defaultValue whenever the overload above yields null; for example serializable(K, 0)
 * gives 0 for an Intent without K.
 */
public inline fun <T> Intent?.serializable(key: Enum<*>, defaultValue: T): T =
    serializable(key = key) ?: defaultValue

/**
 * Reads from the Intent's data URI rather than its extras; a null Intent or null data gives null.
 */
public inline fun Intent?.safeQueryParameter(key: String): String? {
    // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as mailto:x;
    // the catch turns that and any other exception into null, the same result as a missing
    // parameter.
    return try {
        this?.data?.getQueryParameter(key)
    } catch (e: Exception) {
        null
    }
}

/**
 * T is inferred from the call site, as in val p: Foo? = intent.parcelable(K).
 */
public inline fun <T : Parcelable?> Intent?.parcelable(key: Enum<*>): T? =
    this.let { it?.getParcelableExtra(key.name) }

/**
 * default is returned both for a null Intent and for a missing key, so with default false a stored
 * false and an absent key read the same.
 */
public inline fun Intent?.boolean(key: Enum<*>, default: Boolean = false): Boolean =
    this.let { it?.getBooleanExtra(key.name, default) ?: default }

public inline fun Intent?.booleanArray(key: Enum<*>): BooleanArray? =
    this.let { it?.getBooleanArrayExtra(key.name) }

/**
 * The elvis runs after getStringExtra, so default replaces an absent key or a stored null; with
 * the default of null the result is the raw lookup.
 */
public inline fun Intent?.string(key: Enum<*>, default: String? = null): String? =
    this.let { it?.getStringExtra(key.name) ?: default }

public inline fun Intent?.stringArray(key: Enum<*>): Array<String>? =
    this.let { it?.getStringArrayExtra(key.name) }

/**
 * Byte.MIN_VALUE (-128) stands for absent, but a stored -128 reads the same, so use has first when
 * the difference matters.
 */
public inline fun Intent?.byte(key: Enum<*>, default: Byte = Byte.MIN_VALUE): Byte =
    this.let { it?.getByteExtra(key.name, default) ?: default }

public inline fun Intent?.byteArray(key: Enum<*>): ByteArray? =
    this.let { it?.getByteArrayExtra(key.name) }

/**
 * The default Char is a fixed value returned for a null Intent or a missing key.
 */
public inline fun Intent?.char(key: Enum<*>, default: Char = '\uDC00'): Char =
    this.let { it?.getCharExtra(key.name, default) ?: default }

public inline fun Intent?.charArray(key: Enum<*>): CharArray? =
    this.let { it?.getCharArrayExtra(key.name) }

public inline fun Intent?.charSequence(key: Enum<*>): CharSequence? =
    this.let { it?.getCharSequenceExtra(key.name) }

public inline fun Intent?.short(key: Enum<*>, default: Short = Short.MIN_VALUE): Short =
    this.let { it?.getShortExtra(key.name, default) ?: default }

public inline fun Intent?.shortArray(key: Enum<*>): ShortArray? =
    this.let { it?.getShortArrayExtra(key.name) }

/**
 * Int.MIN_VALUE doubles as the absent marker, so a stored Int.MIN_VALUE looks like a missing key.
 */
public inline fun Intent?.int(key: Enum<*>, default: Int = Int.MIN_VALUE): Int =
    this.let { it?.getIntExtra(key.name, default) ?: default }

public inline fun Intent?.intArray(key: Enum<*>): IntArray? =
    this.let { it?.getIntArrayExtra(key.name) }

public inline fun Intent?.long(key: Enum<*>, default: Long = Long.MIN_VALUE): Long =
    this.let { it?.getLongExtra(key.name, default) ?: default }

public inline fun Intent?.longArray(key: Enum<*>): LongArray? =
    this.let { it?.getLongArrayExtra(key.name) }

/**
 * Float.MIN_VALUE is the smallest positive Float (about 1.4e-45), not the most negative one, so an
 * absent key reads as a tiny positive number.
 */
public inline fun Intent?.float(key: Enum<*>, default: Float = Float.MIN_VALUE): Float =
    this.let { it?.getFloatExtra(key.name, default) ?: default }

public inline fun Intent?.floatArray(key: Enum<*>): FloatArray? =
    this.let { it?.getFloatArrayExtra(key.name) }

/**
 * Double.MIN_VALUE is likewise the smallest positive Double, about 4.9e-324.
 */
public inline fun Intent?.double(key: Enum<*>, default: Double = Double.MIN_VALUE): Double =
    this.let { it?.getDoubleExtra(key.name, default) ?: default }

public inline fun Intent?.doubleArray(key: Enum<*>): DoubleArray? =
    this.let { it?.getDoubleArrayExtra(key.name) }

/**
 * Like the other array and object readers, this one has no default: null covers a null Intent, a
 * missing key and a stored null.
 */
public inline fun Intent?.bundle(key: Enum<*>): Bundle? =
    this.let { it?.getBundleExtra(key.name) }

// endregion

// region Write

public inline fun Intent?.extra(key: Enum<*>, value: Serializable?): Intent =
    (this ?: Intent()).putExtra(key.name, value)

/**
 * this ?: Intent() means a null receiver yields a new Intent holding only this extra; putExtra
 * returns that same instance, so null.extra(A, 1).extra(B, "x") builds one Intent with two extras.
 */
public inline fun Intent?.extra(key: Enum<*>, value: Parcelable): Intent =
    (this ?: Intent()).putExtra(key.name, value)

/**
 * Overload resolution picks the most specific static type, so a String argument lands here rather
 * than in the Serializable or CharSequence overloads.
 */
public inline fun Intent?.extra(key: Enum<*>, value: String): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Array<String>): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Boolean): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: BooleanArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Byte): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: ByteArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Char): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: CharArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: CharSequence): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Short): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: ShortArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

/**
 * Read this value back with int(); Bundle's typed getters return the default when the stored type
 * differs, so long() on the same key gives Long.MIN_VALUE.
 */
public inline fun Intent?.extra(key: Enum<*>, value: Int): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: IntArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Long): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: LongArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Float): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: FloatArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: Double): Intent =
    (this ?: Intent()).putExtra(key.name, value)

public inline fun Intent?.extra(key: Enum<*>, value: DoubleArray): Intent =
    (this ?: Intent()).putExtra(key.name, value)

/**
 * The Bundle is stored as one extra under key.name; read it back with bundle(key).
 */
public inline fun Intent?.extra(key: Enum<*>, value: Bundle): Intent =
    (this ?: Intent()).putExtra(key.name, value)

// endregion

//endregion

//region Bundles

// region Read

public inline fun Bundle?.serializable(key: Enum<*>): Serializable? =
    this.let { it?.getSerializable(key.name) }

/**
 * The Bundle readers mirror the Intent ones, and a null Bundle is treated like a missing key.
 */
public inline fun <T : Parcelable?> Bundle?.parcelable(key: Enum<*>): T? =
    this.let { it?.getParcelable(key.name) }

public inline fun Bundle?.boolean(key: Enum<*>, default: Boolean = false): Boolean =
    this.let { it?.getBoolean(key.name, default) ?: default }

public inline fun Bundle?.booleanArray(key: Enum<*>): BooleanArray? =
    this.let { it?.getBooleanArray(key.name) }

/**
 * Unlike Intent.string there is no default parameter, so a missing key or a null Bundle gives
 * null.
 */
public inline fun Bundle?.string(key: Enum<*>): String? =
    this.let { it?.getString(key.name) }

public inline fun Bundle?.stringArray(key: Enum<*>): Array<String>? =
    this.let { it?.getStringArray(key.name) }

public inline fun Bundle?.byte(key: Enum<*>, default: Byte = Byte.MIN_VALUE): Byte =
    this.let { it?.getByte(key.name, default) ?: default }

public inline fun Bundle?.byteArray(key: Enum<*>): ByteArray? =
    this.let { it?.getByteArray(key.name) }

public inline fun Bundle?.char(key: Enum<*>, default: Char = '\uDC00'): Char =
    this.let { it?.getChar(key.name, default) ?: default }

public inline fun Bundle?.charArray(key: Enum<*>): CharArray? =
    this.let { it?.getCharArray(key.name) }

public inline fun Bundle?.charSequence(key: Enum<*>): CharSequence? =
    this.let { it?.getCharSequence(key.name) }

public inline fun Bundle?.short(key: Enum<*>, default: Short = Short.MIN_VALUE): Short =
    this.let { it?.getShort(key.name, default) ?: default }

public inline fun Bundle?.shortArray(key: Enum<*>): ShortArray? =
    this.let { it?.getShortArray(key.name) }

/**
 * As with the Intent reader, Int.MIN_VALUE is returned for a missing key and cannot be told apart
 * from a stored Int.MIN_VALUE.
 */
public inline fun Bundle?.int(key: Enum<*>, default: Int = Int.MIN_VALUE): Int =
    this.let { it?.getInt(key.name, default) ?: default }

public inline fun Bundle?.intArray(key: Enum<*>): IntArray? =
    this.let { it?.getIntArray(key.name) }

public inline fun Bundle?.long(key: Enum<*>, default: Long = Long.MIN_VALUE): Long =
    this.let { it?.getLong(key.name, default) ?: default }

public inline fun Bundle?.longArray(key: Enum<*>): LongArray? =
    this.let { it?.getLongArray(key.name) }

/**
 * The fallback Float.MIN_VALUE is positive, so a missing key reads as about 1.4e-45.
 */
public inline fun Bundle?.float(key: Enum<*>, default: Float = Float.MIN_VALUE): Float =
    this.let { it?.getFloat(key.name, default) ?: default }

public inline fun Bundle?.floatArray(key: Enum<*>): FloatArray? =
    this.let { it?.getFloatArray(key.name) }

public inline fun Bundle?.double(key: Enum<*>, default: Double = Double.MIN_VALUE): Double =
    this.let { it?.getDouble(key.name, default) ?: default }

public inline fun Bundle?.doubleArray(key: Enum<*>): DoubleArray? =
    this.let { it?.getDoubleArray(key.name) }

/**
 * A nested Bundle written with put(key, Bundle) comes back here; a key holding another type gives
 * null.
 */
public inline fun Bundle?.bundle(key: Enum<*>): Bundle? =
    this.let { it?.getBundle(key.name) }

// endregion

// region Write

public inline fun Bundle.put(key: Enum<*>, value: Serializable?) =
    putSerializable(key.name, value)

/**
 * Bundle writers take a non-null receiver and return Unit, so several puts need apply { put(A, x);
 * put(B, y) } rather than chaining.
 */
public inline fun Bundle.put(key: Enum<*>, value: Parcelable) =
    putParcelable(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: String) =
    putString(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Array<String>) =
    putStringArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Boolean) =
    putBoolean(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: BooleanArray) =
    putBooleanArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Byte) =
    putByte(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: ByteArray) =
    putByteArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Char) =
    putChar(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: CharArray) =
    putCharArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: CharSequence) =
    putCharSequence(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Short) =
    putShort(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: ShortArray) =
    putShortArray(key.name, value)

/**
 * An Int stored here must be read with int(); reading it through long() or short() returns that
 * getter's default.
 */
public inline fun Bundle.put(key: Enum<*>, value: Int) =
    putInt(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: IntArray) =
    putIntArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Long) =
    putLong(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: LongArray) =
    putLongArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Float) =
    putFloat(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: FloatArray) =
    putFloatArray(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: Double) =
    putDouble(key.name, value)

public inline fun Bundle.put(key: Enum<*>, value: DoubleArray) =
    putDoubleArray(key.name, value)

/**
 * Stores value as a nested Bundle under key.name, readable through bundle(key).
 */
public inline fun Bundle.put(key: Enum<*>, value: Bundle) =
    putBundle(key.name, value)

// endregion

//endregion
