/*
 * Lists driver approval states, each pairing a Gson serialized name with a string resource id kept
 * in statusStringRes.
 */
package com.mivatia.clutch.rewrite.data.models

import androidx.annotation.StringRes
import com.mivatia.clutch.R
import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON on the lowercase annotation values, such as "not approved", rather than on the
 * constant names.
 */
enum class DriverStatus(@StringRes val statusStringRes: Int) {
    @SerializedName("approved")
    APPROVED(R.string.approval_status_approved),
    @SerializedName("rejected")
    REJECTED(R.string.approval_status_rejected),
    @SerializedName("invited")
    INVITED(R.string.approval_status_invited),
    @SerializedName("pending")
    PENDING(R.string.approval_status_pending),
    @SerializedName("terminated")
    TERMINATED(R.string.approval_status_terminated),
    @SerializedName("not approved")
    NOT_APPROVED(R.string.approval_status_not_approved)
}
