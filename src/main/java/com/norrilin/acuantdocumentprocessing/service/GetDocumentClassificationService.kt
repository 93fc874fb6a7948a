/*
 * Requests the classification of an AssureID document instance and tells the listener whether a
 * type was recognised. The constructor takes the instance ID and listener, and the init block
 * loads credential, so no further setup is needed before execution. doInBackground GETs
 * Document/{id}/Classification. onPostExecute parses a 200 body and maps the outcome to a success
 * flag, the Classification if parsed, and an Error.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.service.listener.DocumentClassificationListener
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

internal class GetDocumentClassificationService(
    instanceID: String,
    documentClassificationListener: DocumentClassificationListener
) : WebService() {
    private val listener: DocumentClassificationListener = documentClassificationListener
    private var instanceId: String = instanceID

    init {
        credential = Credential.getInstance()
    }

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            val endpoints = credential!!.endpoints!!
            val link = String.format(
                "%s/AssureIDService/Document/%s/Classification",
                endpoints.assureIdUrl, instanceId
            )
            val url = URL(link)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            setHeaders(connection)
            readResponse(connection)
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        if(responseCode == 200) {
            try {
                val classification = Classification.fromJson(JSONObject(responseBody))
                // classType 0 counts as unclassified: the parsed classification is still passed,
                // but with success false and error -20.
                if(classification.type.classType == 0) {
                    listener.documentClassified(
                        false,
                        classification,
                        Error(-20, "Could not classify document")
                    )
                } else {
                    listener.documentClassified(true, classification, null)
                }
            } catch (e: JSONException) {
                // Malformed JSON in a 200 response reports -6 with no classification.
                listener.documentClassified(false, null, Error(-6, "Invalid Json response"))
            }
        } else {
            // Any non-200 status reports the same -20 error as an unclassified type, but with a
            // null classification.
            listener.documentClassified(false, null, Error(-20, "Could not classify document"))
        }
    }
}
