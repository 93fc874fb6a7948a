/*
 * Fetches the processed data of an AssureID document instance with a GET to Document/{instanceId}.
 * A 200 response is parsed by IDResult.fromJson, and any other status yields an empty
 * ProcessingResult, so the listener gets a result in both branches. instanceId and listener are
 * lateinit and must be set before execution.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import java.net.HttpURLConnection
import java.net.URL

internal class GetDataService : WebService() {
    private lateinit var instanceId: String
    private lateinit var listener: GetDataListener

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            // Exceptions here, including a null credential or endpoints, are caught and their
            // message kept as responseBody.
            val endpoints = credential!!.endpoints!!
            val link = String.format(
                "%s/AssureIDService/Document/%s",
                endpoints.assureIdUrl, instanceId
            )
            val url = URL(link)
            val connection = (url.openConnection()) as HttpURLConnection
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
        // Callers tell failure apart only by receiving a plain ProcessingResult instead of an
        // IDResult.
        if(responseCode == 200) {
            val result = IDResult.fromJson(responseBody)
            listener.dataReceived(result)
        } else {
            val result = ProcessingResult()
            listener.dataReceived(result)
        }
    }

}
