/*
 * Builds Authorization header values from a Credential: buildAuthorizationHeader returns a Bearer
 * value whenever a token is set, and otherwise a Basic username:password value, optionally
 * followed by a Subscription part.
 */
package com.norrilin.acuantcommon.helper;

import android.util.Base64;

import com.norrilin.acuantcommon.model.Credential;

import java.nio.charset.Charset;

public final class CredentialHelper {

    private CredentialHelper() {
    }

    public static String basicAuthorization(String username, String password) {
        return encodeBasicAuth(username, password, Charset.forName("ISO-8859-1"));
    }

    /**
     * A null or empty subscription gives the plain Basic value; for u, p, s the result is "Basic
     * dTpw; Subscription s".
     */
    public static String subscriptionAuthorization(String username, String password, String subscription) {
        if (subscription == null || subscription.equals(""))
            return encodeBasicAuth(username, password, Charset.forName("ISO-8859-1"));
        return encodeBasicAuth(username, password, Charset.forName("ISO-8859-1")) + "; " + "Subscription " +subscription;
    }


    /**
     * Joins user and pass with a colon and Base64-encodes the bytes with NO_WRAP, so the value has
     * no line breaks.
     */
    public static String encodeBasicAuth(String user, String pass, Charset encoding) {
        String value = user + ":" + pass;

        return "Basic " + Base64.encodeToString(value.getBytes(),Base64.NO_WRAP);
    }


    public static String authorizationHeader(Credential credential) {
        return buildAuthorizationHeader(credential, false);
    }

    public static String buildAuthorizationHeader(Credential credential, boolean useSubscription) {
        if (credential.token != null) return "Bearer " + credential.token;
        return useSubscription
                ? subscriptionAuthorization(credential.username, credential.password, credential.subscription)
                : basicAuthorization(credential.username, credential.password);
    }
}
