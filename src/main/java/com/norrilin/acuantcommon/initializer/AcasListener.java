/*
 * Callback with a single method that receives SecureAuthorizations and an integer response code.
 */
package com.norrilin.acuantcommon.initializer;

public interface AcasListener {

    void onAcasResult(SecureAuthorizations secureAuthorizations, int responseCode);
}
