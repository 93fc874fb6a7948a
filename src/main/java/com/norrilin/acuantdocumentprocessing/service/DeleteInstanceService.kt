/*
 * Deletes an AssureID document instance with a DELETE to Document/{instanceId} using the default
 * headers. It reports to the optional DeleteListener whether the server replied 204.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener
import java.net.HttpURLConnection
import java.net.URL

internal class DeleteInstanceService() : WebService() {
    private lateinit var instanceId: String
    private var listener: DeleteListener? = null

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            // A null credential or endpoints throws here and the catch keeps the message as
            // responseBody.
            val endpoints = credential!!.endpoints!!
            val link = String.format(
                "%s/AssureIDService/Document/%s",
                endpoints.assureIdUrl,
                instanceId
            )
            val url = URL(link)
            val connection = (url.openConnection()) as HttpURLConnection
            connection.requestMethod = "DELETE"
            setHeaders(connection)
            readResponse(connection)
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        // No callback when listener is null; otherwise true for 204 and false for every other
        // status.
        listener?.let {
            if (responseCode == 204) {
                it.instanceDeleted(true)
            } else {
                it.instanceDeleted(false)
            }
        }
    }
}
