/*
 * Sends barcode text to an AssureID document instance by POSTing it as the request body to
 * Document/{id}/Data?type=0, then reports the outcome to an UploadImageListener. The constructor
 * arguments fix the instance, the text and the listener, and the init block loads credential from
 * Credential.getInstance(). Success is only a 201 status, signalled by a callback with two nulls;
 * anything else puts error -15 in the first argument.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import java.net.HttpURLConnection
import java.net.URL

internal class UploadBarcodeStringService(
    instanceID: String,
    barcodeString: String,
    uploadImageListener: UploadImageListener
) : WebService() {
    private val instanceId: String = instanceID
    private val barcodeString: String = barcodeString
    private val listener: UploadImageListener = uploadImageListener

    init {
        credential = Credential.getInstance()
    }

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            // A null credential or endpoints throws here; the catch stores its message as
            // responseBody.
            val endpoints = credential!!.endpoints!!
            val link = String.format(
                "%s/AssureIDService/Document/%s/Data?type=0",
                endpoints.assureIdUrl,
                instanceId
            )
            val url = URL(link)
            val connection = (url.openConnection()) as HttpURLConnection
            connection.requestMethod = "POST"
            setHeaders(connection, "image/jpeg")
            // The barcode string is passed to writeBody as the whole body, with no JSON wrapping
            // here.
            writeBody(connection, barcodeString)
            readResponse(connection)
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        if(responseCode == 201) {
            listener.imageUploaded(null, null)
        } else {
            // Failure goes in the first callback argument and the second stays null, matching the
            // two-null success call.
            listener.imageUploaded(
                Error(-15, "Could not upload barcode to connect instance"),
                null
            )
        }
    }
}
