/*
 * Mutable holder of a processing mode plus basic and ozone authorization flags, starting at
 * ProcessingMode.Default and false. Unlike SecureAuthorizations it is not Serializable and exposes
 * the mode through getProcessingMode.
 */
package com.norrilin.acuantcommon.model

import com.norrilin.acuantcommon.type.ProcessingMode

@Deprecated(message = "Now identical to SecureAuthorizations")
class Authorizations {
    /**
     * Backs both getProcessingMode and setProcessingMode despite its different name.
     */
    private var documentProcessingMode = ProcessingMode.Default
    private var basicAuth = false
    private var ozoneAuth = false

    fun getProcessingMode(): ProcessingMode {
        return this.documentProcessingMode
    }
    fun getBasicAuth(): Boolean {
        return this.basicAuth
    }
    fun getOzoneAuth(): Boolean {
        return this.ozoneAuth
    }

    fun setUnusedFlag(unusedFlag: Boolean) {

    }

    fun setBasicAuth(basicAuth: Boolean) {
        this.basicAuth = basicAuth
    }

    fun setProcessingMode(documentProcessingMode: ProcessingMode) {
        this.documentProcessingMode = documentProcessingMode
    }

    fun setOzoneAuth(ozoneAuth: Boolean) {
        this.ozoneAuth = ozoneAuth
    }
}
