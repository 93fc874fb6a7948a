/*
 * Plain data describing a checked document: two sides, each with acceptance and requirement flags
 * and optional image metrics, plus optional extracted personal details.
 */
package com.mivatia.registration.data.model

data class NorrilinDocument(
    val id: String,
    val front: NorrilinDocumentSide,
    val back: NorrilinDocumentSide,
    val documentData: NorrilinDocumentData?,
) {

    data class NorrilinDocumentSide(
        val accepted: Boolean,
        val required: Boolean,
        val metrics: NorrilinDocumentSideMetrics?,
    ) {
        /**
         * The minimum scores are never null, but the measured glare, sharpness and resolutions may
         * be, so compare them only after a null check.
         */
        data class NorrilinDocumentSideMetrics(
            val minimumGlareScoreRequired: Int,
            val minimumSharpnessScoreRequired: Int,
            val glare: Int?,
            val sharpness: Int?,
            val horizontalResolution: Int?,
            val verticalResolution: Int?,
        )
    }

    /**
     * Every extracted field is nullable, and the dates are kept as raw strings with no parsing
     * here.
     */
    data class NorrilinDocumentData(
        val fullName: String?,
        val firstName: String?,
        val lastName: String?,
        val dob: String?,
        val expirationDate: String?,
        val documentAddress: BillingAddress?,
    )
}
