/*
 * Fetches health insurance card data with a GET to the MedicalCard endpoint, using the
 * health-insurance headers. On 200 the body and instanceId go to
 * HealthInsuranceCardResult.fromJson; otherwise the listener receives an empty ProcessingResult.
 * Unlike the classification and barcode services, no init block sets credential here, so it must
 * be assigned before execution.
 */
package com.norrilin.acuantdocumentprocessing.service

import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import java.net.HttpURLConnection
import java.net.URL

internal class HealthInsuranceGetDataService(instanceId: String, listener: GetDataListener) : WebService() {
    private var instanceId: String = instanceId
    private var listener: GetDataListener = listener

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            val endpoints = credential!!.endpoints!!
            // Here subscriptionId comes first in the query, the reverse of the health insurance
            // delete request; both are inserted as they are.
            val link = String.format(
                "%s/MedicalCard?subscriptionId=%s&instanceId=%s",
                endpoints.cssnWebServicesUrl,
                credential!!.subscription, instanceId
            )
            val url = URL(link)
            val connection = (url.openConnection()) as HttpURLConnection
            connection.requestMethod = "GET"
            setHeaders(connection, isHealthInsurance = true)
            readResponse(connection)
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    /**
     * Both branches call dataReceived, so the listener hears once per run whether the request
     * succeeded or not.
     */
    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        if(responseCode == 200) {
            val result = HealthInsuranceCardResult.fromJson(responseBody, instanceId)
            listener.dataReceived(result)
        } else {
            val result = ProcessingResult()
            listener.dataReceived(result)
        }
    }

}
