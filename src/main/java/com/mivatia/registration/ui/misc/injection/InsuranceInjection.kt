/*
 * Hooks an insurance screen calls to save data, load existing data and leave. The titles, button
 * text and progress bar are optional and default to null.
 */
package com.mivatia.registration.ui.misc.injection

import android.widget.ProgressBar

interface InsuranceInjection {
    suspend fun saveNewInsuranceData(insurance: DriversInsurance, images: Array<DriversInsurance.Image>): Pair<Boolean, String?>
    suspend fun getCurrentInsuranceData(): DriversInsurance? = null
    fun leaveScreen()

    val titleText: String?    get() = null
    val subtitleText: String? get() = null
    val progressIndicator: ProgressBar? get() = null
    val submitButtonText: String? get() = null

    /**
     * Reports every save as failed with no message and keeps the null defaults, including no
     * current insurance data.
     */
    object EMPTY : InsuranceInjection {
        override suspend fun saveNewInsuranceData(insurance: DriversInsurance, images: Array<DriversInsurance.Image>): Pair<Boolean, String?> = Pair(false, null)
        override fun leaveScreen() = Unit
    }

}
