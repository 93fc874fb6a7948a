/*
 * Deprecated class with no members; its companion object is empty too.
 */
package com.norrilin.acuantdocumentprocessing.helper

@Deprecated("Replace with <code>DocumentProcessing</code> in com.norrilin.acuantdocumentprocessing.service")
class NorrilinDocumentUploadHelper {

    companion object {
    }

}
