/*
 * Keeps each ClientPrefs entry in the Paper book as Gson JSON encrypted with the PreferenceHelper
 * key. safePaperData decrypts and parses a stored entry and falls back to the default, writing it
 * back. safePaperWriteAsync serializes, encrypts and writes in the background. The lazySafePaper
 * overloads wrap these in a LazyUntilValue delegate whose setter stores the value and then
 * notifies ClientPreferences.
 */
package com.mivatia.clutch.util

import com.mivatia.clutch.rewrite.network.memberAppGSON
import com.mivatia.common.utilities.preferences.PreferenceHelper
import com.mivatia.common.utilities.preferences.SecurePreferences
import com.mivatia.registration.util.LazyUntilValue
import io.paperdb.Book
import io.paperdb.Paper
import java.lang.reflect.Type
import kotlin.reflect.KProperty
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Without a default value the stored entry falls back to null
internal inline fun <reified T> lazySafePaper(clientPref: ClientPrefs, noinline onGetCallback: (T?) -> Unit = {}, noinline onSetCallback: (T?) -> Unit = {}): LazyUntilValue<T?> {
	// Uses the overload with an explicit default, passing null.
	return lazySafePaper<T?>(clientPref, onGetCallback, onSetCallback, null)
}

@PublishedApi
internal fun <T> safePaperData(prefs: ClientPrefs, default: T, type: Type): T {
	return try {
		val decryptedData = SecurePreferences.decrypt(Paper.book().read(prefs.name, ""), PreferenceHelper.Factory.getEncryptionKey())
		// When Gson returns null, a non-null default is saved back and returned.
		memberAppGSON.fromJson<T>(decryptedData, type) ?: run {
			default?.let { prefs.safePaperWriteAsync(it) }
			default
		}
	} catch (e: Exception) {
		// unreadable entry: drop it and store the default instead
		try {
			// Deletion failures are ignored, so the default is still returned.
			Paper.book().delete(prefs.name)
		} catch (e: Exception) {
		}
		default?.let { prefs.safePaperWriteAsync(it) }
		default
	}
}

/**
 * A null value deletes the entry instead of writing it. Any exception completes the Deferred with
 * null.
 */
fun <T> ClientPrefs.safePaperWriteAsync(value: T?): Deferred<Book?> {
	return GlobalScope.async {
		try {
			value?.let {
				Paper.book().write(name, SecurePreferences.encrypt(memberAppGSON.toJson(it), PreferenceHelper.Factory.getEncryptionKey()))
			} ?: run {
				Paper.book().delete(name)
				null
			}
			
		} catch (e: Exception) {
			null
		}
	}
}

internal inline fun <reified T> lazySafePaper(clientPref: ClientPrefs, noinline onGetCallback: (T?) -> Unit = {}, noinline onSetCallback: (T?) -> Unit = {}, defaultValue: T): LazyUntilValue<T> {
	return object : LazyUntilValue<T>({ safePaperData(clientPref, defaultValue, T::class.java) })
	{
		override fun getValue(any: Any, property: Any): T
		{
			return super.getValue(any, property).also {
				onGetCallback(it)
			}
		}
		
		override fun setValue(any: Any, property: Any, value: T?)
		{
			super.setValue(any, property, value)
			onSetCallback(value)
			
			// The write is awaited first, so ClientPreferences is notified only after storage
			// holds the new value.
			GlobalScope.launch{
				clientPref.safePaperWriteAsync(value).await()
				ClientPreferences.preferenceChanged(clientPref)
			}
		}
	}
}
