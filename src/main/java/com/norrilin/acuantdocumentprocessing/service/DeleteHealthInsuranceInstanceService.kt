/*
 * Deletes a health insurance card instance by sending DELETE to the MedicalCard endpoint, with the
 * instance and subscription IDs as query parameters. It then tells the optional DeleteListener
 * whether the server answered 204.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener
import java.net.HttpURLConnection
import java.net.URL

internal class DeleteHealthInsuranceInstanceService() : WebService() {
    private lateinit var instanceId: String
    private var listener: DeleteListener? = null

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            val endpoints = credential!!.endpoints!!
            // Query order is instanceId then subscriptionId, both inserted by String.format as
            // they are.
            val link = String.format("%s/MedicalCard?instanceId=%s&subscriptionId=%s",
                endpoints.cssnWebServicesUrl,
                instanceId, credential!!.subscription)
            val url = URL(link)
            val connection = (url.openConnection()) as HttpURLConnection
            connection.requestMethod = "DELETE"
            // Uses the health-insurance header set, unlike the document delete.
            setHeaders(connection, isHealthInsurance = true)
            readResponse(connection)
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        // With a null listener the result is dropped; otherwise one callback fires, true only for
        // 204 and false for any other code.
        listener?.let {
            if (responseCode == 204) {
                it.instanceDeleted(true)
            } else {
                it.instanceDeleted(false)
            }
        }
    }
}
