/*
 * Keeps a few preferences as named entries in a CipherStorage built from the injected Context: a
 * single cookie, a JSON list of cookies and a first-install flag. getEncryptionKey derives a fixed
 * entry name from the package name and device serial through a PBE key factory, then returns the
 * AES key stored under that name, or creates and stores a random one. The cookie readers turn
 * failures into null or an empty list. The time-zone helpers compare the configurable timeZone
 * with the device default.
 */
package com.mivatia.common.utilities.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import com.mivatia.common.utilities.Base64
import com.mivatia.common.utilities.gson
import com.mivatia.common.utilities.kodeinInjector
import com.github.leonardoxh.keystore.CipherStorage
import com.github.leonardoxh.keystore.CipherStorageFactory
import com.github.salomonbrys.kodein.generic

import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Calendar
import java.util.TimeZone

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PreferenceHelper {
	companion object Factory {
		private const val AES_KEY_ALG = "AES"
		private const val PRIMARY_PBE_KEY_ALG = "PBKDF2WithHmacSHA1"
		private const val BACKUP_PBE_KEY_ALG = "PBEWithMD5AndDES"  // NOTE: ONLY USE THIS WHEN PBKDF2 IS NOT AVAILABLE
		private const val PROVIDER = "BC"
		private const val ITERATIONS = 2000
		private const val KEY_SIZE = 256

		/**
		 * Shared by every method and built when the companion initializes, so the Context binding
		 * must already exist in the injector by then.
		 */
		private val cipherStorage: CipherStorage = CipherStorageFactory.newInstance(kodeinInjector.kodein().value.Instance(
				EncryptionKeyTypeReference(), null))

		var customerId: String? = null

		/**
		 * A bound zone equal to the device default makes both time-zone helpers report no
		 * difference.
		 */
		var timeZone: TimeZone = kodeinInjector.kodein().value
				.InstanceOrNull<TimeZone>(generic<TimeZone>(), null)
				?: TimeZone.getDefault()

		/**
		 * Uses the same flags as encode, so every stored string decodes back to its original
		 * bytes.
		 */
		private fun decode(str: String): ByteArray {
			return Base64.decode(str, Base64.NO_PADDING or Base64.NO_WRAP)
		}

		private fun encode(bytes: ByteArray): String {
			return Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP)
		}

		@SuppressLint("HardwareIds")
		private fun generateAesKeyName(context: Context): String {
			val password = context.packageName.toCharArray()
			val salt = getDeviceSerialNumber(context).toByteArray()

			var key: SecretKey

			try {
				key = generatePBEKey(password, salt, PRIMARY_PBE_KEY_ALG, ITERATIONS, KEY_SIZE)
			} catch (ex: NoSuchAlgorithmException) {
				// NOTE: ONLY USE THIS WHEN PREVIOUS KEY GENERATION FAILS
				key = generatePBEKey(password, salt, BACKUP_PBE_KEY_ALG, ITERATIONS, KEY_SIZE)
			}

			return encode(key.encoded)
		}

		/**
		 * Takes the first of 256, 192 and 128 bits the generator accepts; a 128-bit key is 16
		 * bytes, which encodes to 22 characters.
		 */
		private fun generateAesKeyValue(): String {
			val random = SecureRandom()
			val keyGen = KeyGenerator.getInstance(AES_KEY_ALG)

			// Attempt to use a stronger key size
			try {
				keyGen.init(KEY_SIZE, random)
			} catch (ignored: Exception) {
				try {
					keyGen.init(192, random)
				} catch (ignoredEx: Exception) {
					keyGen.init(128, random)
				}
			}

			return encode(keyGen.generateKey().encoded)
		}

		/**
		 * An iteration count of 0 becomes 1000; the callers here pass ITERATIONS, so 2000 is used.
		 */
		private fun generatePBEKey(password: CharArray, salt: ByteArray, algorithm: String,
				iterationCount: Int, keyLength: Int): SecretKey {
			return SecretKeyFactory.getInstance(algorithm, PROVIDER).generateSecret(
					PBEKeySpec(password, salt, if (iterationCount == 0) 1000 else iterationCount, keyLength))
		}

		/**
		 * Reads Build.SERIAL by reflection and falls back to ANDROID_ID when the field is empty or
		 * reading it throws.
		 */
		private fun getDeviceSerialNumber(context: Context): String {
			var serial: String

			try {
				val serialField = Build::class.java.getField("SERIAL")
				serial = serialField.get(null) as String
				if (serial.isEmpty()) {
					serial = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
				}
			} catch (ignored: Exception) {
				serial = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
			}

			return serial
		}

		/**
		 * The first call stores a fresh random key, and later calls read it back, so callers get
		 * the same bytes as long as the entry exists.
		 */
		fun getEncryptionKey(): ByteArray {
			val encodedKeyName = generateAesKeyName(kodeinInjector.kodein().value.Instance(
					EncryptionKeyTypeReference(), null))
			val encodedKeyValue = cipherStorage.decrypt(encodedKeyName)

			return if (encodedKeyValue != null) decode(encodedKeyValue)
			else decode(generateAesKeyValue().apply { cipherStorage.encrypt(encodedKeyName, this) })
		}

		@Deprecated("")
		fun getExistingCookie(): String? {
			return try {
				cipherStorage.decrypt(PreferenceKeys.Cookie)
			} catch (ignored: Exception) {
				null
			}
		}

		/**
		 * Only whether the entry exists matters; the stored value is never read.
		 */
		fun getFirstInstall(): Boolean {
			return cipherStorage.decrypt(PreferenceKeys.FirstInstall) == null
		}

		/**
		 * A null parse result and any exception both yield a new empty mutable list, so callers
		 * can always add to the result.
		 */
		fun getPersistingCookies(): MutableList<String> {
			return try {
				(gson.fromJson<MutableList<String>>(
						cipherStorage.decrypt(PreferenceKeys.Cookies), PersistingCookiesTypeToken().type)
						?: mutableListOf())
			} catch (ignored: Exception) {
				mutableListOf()
			}
		}

		/**
		 * For a non-default zone, returns a space followed by that zone's short name, in its
		 * daylight form when startCal's instant falls in daylight time there; the Calendar is
		 * cloned so the caller's copy keeps its own zone.
		 */
		fun getTimeZoneAbbreviation(startCal: Calendar): String {
			return if (timeZone == TimeZone.getDefault()) ""
			else " ${(startCal.clone() as Calendar).apply { timeZone = Factory.timeZone }.timeZone
					.getDisplayName(timeZone.inDaylightTime(startCal.time), TimeZone.SHORT)}"
		}

		/**
		 * Raw offsets in milliseconds, so daylight saving is ignored; for example, a UTC+2 zone on
		 * a UTC+1 device gives 3600000.
		 */
		fun getTimeZoneDiff(): Int {
			return if (timeZone == TimeZone.getDefault()) 0
			else timeZone.rawOffset - TimeZone.getDefault().rawOffset
		}

		@Deprecated("")
		fun hasCookie(): Boolean {
			return !getPersistingCookies().isEmpty()
		}

		fun hasPersistingCookies(): Boolean {
			// Any read or parse failure counts as having no cookies.
			return !getPersistingCookies().isEmpty()
		}

		fun removeKey(key: String) {
			cipherStorage.removeKey(key)
		}

		/**
		 * A null cookie removes the entry; storage errors are printed and otherwise ignored.
		 */
		fun setExistingCookie(cookie: String?) {
			try {
				when (cookie) {
					null -> cipherStorage.removeKey(PreferenceKeys.Cookie)
					else -> cipherStorage.encrypt(PreferenceKeys.Cookie, cookie)
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}

		/**
		 * true removes the entry and false writes it, which matches getFirstInstall treating an
		 * absent entry as a first install.
		 */
		fun setFirstInstall(isFirstInstall: Boolean) {
			try {
				when (isFirstInstall) {
					true -> cipherStorage.removeKey(PreferenceKeys.FirstInstall)
					else -> cipherStorage.encrypt(PreferenceKeys.FirstInstall, "false")
				}
			} catch (ignored: Exception) {
			}
		}

		/**
		 * An empty list writes nothing, so an earlier list stays stored until
		 * removeKey(PreferenceKeys.Cookies) is called.
		 */
		fun setPersistingCookies(cookies: MutableList<String>) {
			try {
				if (!cookies.isEmpty()) {
					cipherStorage.encrypt(PreferenceKeys.Cookies, gson.gson().toJson(cookies))
				}
			} catch (ignored: Exception) {
				// Do nothing
			}
		}
	}
}
