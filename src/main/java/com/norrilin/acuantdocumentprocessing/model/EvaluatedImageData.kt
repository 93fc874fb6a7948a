/*
 * Read-only holder for image bytes and optional barcode text; setters are private.
 */
package com.norrilin.acuantdocumentprocessing.model

class EvaluatedImageData {
    @get:JvmName("getImageData")
    var data: ByteArray = ByteArray(0)
        private set

    @get:JvmName("getBarcodeText")
    var text: String? = null
        private set
}
