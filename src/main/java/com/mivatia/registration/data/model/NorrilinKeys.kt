/*
 * Credentials and a subscription id that can be carried as Serializable or as a Parcelable.
 */
package com.mivatia.registration.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class NorrilinKeys(
    @SerializedName("lex")
    val username: String?,

    @SerializedName("whit")
    val password: String?,

    val subscriptionId: String?,
) : Serializable, Parcelable
