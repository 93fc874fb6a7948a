// Stand-in for the leonardoxh keystore library's factory. The device's Android Keystore is not
// available on the JVM host, so values are AES-GCM encrypted with an app-private key and kept in
// app-private SharedPreferences.
package com.github.leonardoxh.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherStorageFactory {
    private CipherStorageFactory() {}

    /**
     * Every Android version gets this same preferences-backed storage, while the library returns
     * an Android Keystore-based storage on newer devices.
     */
    public static CipherStorage newInstance(Context context) {
        return new PreferencesCipherStorage(context.getSharedPreferences("cipher_storage", Context.MODE_PRIVATE));
    }

    private static final class PreferencesCipherStorage implements CipherStorage {
        private static final String KEY = "__cipher_storage_key";
        private final SharedPreferences prefs;

        PreferencesCipherStorage(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        private synchronized SecretKey key() throws GeneralSecurityException {
            String stored = prefs.getString(KEY, null);
            if (stored != null) return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            prefs.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }

        @Override
        public void encrypt(String alias, String value) {
            try {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + sealed.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                prefs.edit().putString(alias, Base64.encodeToString(out, Base64.NO_WRAP)).commit();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String decrypt(String alias) {
            String stored = prefs.getString(alias, null);
            if (stored == null) return null;
            try {
                byte[] in = Base64.decode(stored, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
                return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        @Override
        public boolean containsAlias(String alias) {
            return prefs.contains(alias);
        }

        @Override
        public void removeKey(String alias) {
            prefs.edit().remove(alias).commit();
        }
    }
}
