/*
 * Holds the processing mode and two authorization flags delivered with a successful ACAS result;
 * the initializer stores it on the Credential singleton before any package initializes.
 */
package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.type.ProcessingMode
import java.io.Serializable

class SecureAuthorizations : Serializable {
    /**
     * Stays Default unless setProcessingMode replaces it.
     */
    private var processingMode = ProcessingMode.Default
    private var basicAuth = false
    private var ozoneAuth = false

    fun getBasicAuth(): Boolean {
        return this.basicAuth
    }
    fun getOzoneAuth(): Boolean {
        return this.ozoneAuth
    }

    fun setBasicAuth(basicAuth: Boolean) {
        this.basicAuth = basicAuth
    }

    fun setOzoneAuth(ozoneAuth: Boolean) {
        this.ozoneAuth = ozoneAuth
    }

    fun setProcessingMode(processingMode: ProcessingMode) {
        this.processingMode = processingMode
    }
}
