/*
 * Asks the AssureID service to create a document instance and hands the resulting ID, or an error,
 * to a CreateInstanceListener. doInBackground runs createInstance, which builds a JSON settings
 * body from processingMode and idOptions and POSTs it. onPostExecute then reads the status and
 * body left behind. processingMode, idOptions and listener are lateinit, so each must be assigned
 * before these methods run, and credential with its endpoints must be non-null.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.os.Build
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import java.net.HttpURLConnection
import java.net.URL

internal class ConnectCreateInstaceService() : WebService() {
    private lateinit var processingMode: ProcessingMode
    private lateinit var idOptions: IdOptions
    private lateinit var listener: CreateInstanceListener
    private val isDefaultOrDataCapture
        get() = processingMode == ProcessingMode.Default ||
        processingMode == ProcessingMode.DataCapture

    private fun createInstance() {
        // Only authentication requests use process mode 2
        var mode = if (processingMode == ProcessingMode.Default)
            // Trace: Default yields 1 because isDefaultOrDataCapture is true for it,
            // Authentication yields 2, and DataCapture or any other mode yields 1.
            if (isDefaultOrDataCapture) 1 else 2
        else if (processingMode == ProcessingMode.Authentication) 2 else 1
        // With idOptions enabled, ImageCroppingExpectedSize becomes 1 and mode is forced to 1, so
        // Authentication with enabled options still sends ProcessMode 1.
        var imageCroppingMode = if (idOptions.enabled) 1 else 0
        if (idOptions.enabled) mode = 1

        // The body is assembled by string templates, so sensitivity.label goes in as a bare JSON
        // value and the Build manufacturer and model go between quotes as they are.
        val postData = "{\"AuthenticationSensitivity\": ${idOptions.sensitivity.label}," +
                "\"ClassificationMode\": 0," +
                "\"Device\": {\"HasContactlessChipReader\": false," +
                "\"HasMagneticStripeReader\": false," +
                "\"SerialNumber\": \"Android SDK 11.4.6\"," +
                "\"Type\": {\"Manufacturer\": \"${Build.MANUFACTURER}\"," +
                "\"Model\": \"${Build.MODEL}\"," +
                "\"SensorType\": 3" +
                "}" +
                "}," +
                "\"ImageCroppingExpectedSize\": $imageCroppingMode," +
                "\"ImageCroppingMode\": 0," +
                "\"ManualDocumentType\": null," +
                "\"ProcessMode\": $mode," +
                "\"SubscriptionId\": \"${credential!!.subscription}\"}"
        // A null credential or endpoints throws here; doInBackground catches it and keeps the
        // message as responseBody.
        val endpoints = credential!!.endpoints!!
        val url = URL(String.format("%s/AssureIDService/Document/Instance", endpoints.assureIdUrl))
        val connection = (url.openConnection()) as HttpURLConnection
        connection.requestMethod = "POST"
        // The header set follows idOptions.enabled, the same flag that forced mode 1 above.
        setHeaders(connection, isHealthInsurance = idOptions.enabled)
        writeBody(connection, postData)
        readResponse(connection)
    }

    override fun doInBackground(vararg objects: Any?): Void? {
        try {
            createInstance()
        } catch (e: Exception) {
            responseBody = e.message
        }
        return null
    }

    override fun onPostExecute(void: Void?) {
        super.onPostExecute(void)
        // Only 201 counts as success; every other status reports error -13 with a null ID.
        if(responseCode == 201) {
            var instanceId = responseBody
            // Example: a body of "abc" including its quote characters becomes abc, which replaces
            // responseBody before it reaches the listener.
            if(instanceId != null) {
                // Strip the surrounding quotes from the returned instance ID
                instanceId = instanceId.substring(1, instanceId.length-1)
                responseBody = instanceId
            }
            listener.instanceCreated(responseBody, null)
        } else {
            listener.instanceCreated(
                null,
                Error(-13, "Could not create connect Instance")
            )
        }
    }
}
