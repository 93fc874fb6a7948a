// Stand-in for the leonardoxh keystore library (not served by the reachable registry): stores
// values under an alias, encrypted.
package com.github.leonardoxh.keystore;

public interface CipherStorage {
    void encrypt(String alias, String value);

    String decrypt(String alias);

    boolean containsAlias(String alias);

    void removeKey(String alias);
}
