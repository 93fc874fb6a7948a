/*
 * Gson reads and writes each step by its SerializedName string rather than its constant name, so
 * JSON value capture_insurance becomes SCAN_DRIVERS_INSURANCE.
 */
package com.mivatia.registration.data.model

import com.google.gson.annotations.SerializedName

enum class RegistrationStep {
    @SerializedName("create_account")
    CREATE_ACCOUNT,
    @SerializedName("create_password")
    CREATE_PASSWORD,
    @SerializedName("scan_drivers_license")
    SCAN_DRIVERS_LICENSE,
    /**
     * Same key that fills scanDriversInsurance in RegistrationPrompts.
     */
    @SerializedName("capture_insurance")
    SCAN_DRIVERS_INSURANCE,
    @SerializedName("confirm_account")
    CONFIRM_ACCOUNT,
    @SerializedName("enter_payment")
    ENTER_PAYMENT,
    @SerializedName("terms_and_conditions")
    TERMS_AND_CONDITIONS,
    @SerializedName("review_charges")
    REVIEW_CHARGES
}
