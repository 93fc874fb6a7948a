/*
 * Gson fills one prompt object per registration step from its JSON key, and @Parcelize generates
 * the Parcelable code so the whole set can be passed between Android components in a Bundle.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Keys match RegistrationStep's serialized names, so a step can be paired with its prompt, except
 * terms_and_conditions, which has no entry.
 */
@Parcelize
data class RegistrationPrompts(
        @SerializedName("create_account")
        val createAccount: CreateAccount,
        @SerializedName("scan_drivers_license")
        val scanDriversLicense: ScanDriversLicense,
        @SerializedName("capture_insurance")
        val scanDriversInsurance: ScanDriversInsurance,
        @SerializedName("confirm_account")
        val confirmAccount: ConfirmAccount,
        @SerializedName("create_password")
        val createPassword: CreatePassword,
        @SerializedName("enter_payment")
        val enterPayment: EnterPayment,
        @SerializedName("review_charges")
        val reviewCharges: ReviewCharges
) : Parcelable
