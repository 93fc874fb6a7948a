/*
 * Holds a registration's data as one record that Android components can pass to each other as a
 * Parcelable. Only product and rooftopId must be given; every other field starts as null and is
 * set later.
 */
package com.mivatia.registration.data.model

import android.os.Parcelable
import com.mivatia.registration.data.ProductType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RegistrationModel(

    val id: String? = null,

    val product: ProductType?,

    var rooftopId: String,

    var driverType :String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var emailAddress: String? = null,
    var password: String? = null,
    var phoneNumber: String? = null,
    var insuranceDocumentId: String? = null,
    var licenseScanId: String? = null,
    var homeAddress: BillingAddress? = null,
    var billingAddress: BillingAddress? = null,
    var agreements: List<String>? = null,
    var intermediateStripeToken: String?  = null,
    var referralId: String? = null,
    var discountPackageId: String? = null,
    var priceTierId: String? = null,
    var marketingOptIn: Boolean? = null,
    var preRegistrationId: String? = null,
    var productId: String? = null
    ) : Parcelable
