package com.mivatia.clutch.rewrite.data.models

import android.os.Parcelable
import com.mivatia.registration.data.ProductType
import kotlinx.android.parcel.Parcelize

/**
 * Model holding the pre-registration details.
 *
 * @property id The pre-registration's ID.
 * @property driverId Primary driver ID of this pre-registration.
 * @property sessionId Session ID of this pre-registration, if any.
 * @property driverType Whether this pre-registration is for a "primary" or "secondary" driver.
 * @property product Product this pre-registration is for.
 * @property bypassMerchandising Whether merchandising is bypassed for this pre-registration.
 * @property rooftop The rooftop this pre-registration was created for.
 * @property benefitCodes Benefit codes applied to this pre-registration.
 * @property singleVinListing Single VIN listing of this pre-registration, if any.
 */
data class PreRegistration(
    val id: String,
    val driverId: String,
    val sessionId: String?,
    val driverType: String,
    val product: ProductType,
    val bypassMerchandising: Boolean,
    val rooftop: Rooftop,
    val benefitCodes: List<String>?,
    val singleVinListing: SingleVinListing?
) {
    /**
     * Returns true if this pre-registration is for a secondary driver.
     */
    fun isSecondaryDriver(): Boolean {
        // Exact, case-sensitive match: "Secondary", "primary", an empty or unexpected value all
        // count as not secondary, so any driver type other than the exact lowercase "secondary" is
        // treated as the primary driver here.
        return driverType == "secondary"
    }

    /**
     * Listing of a single vehicle.
     *
     * @property id The listing's ID.
     * @property vehicleId The listed vehicle's ID.
     */
    @Parcelize
    data class SingleVinListing(
        val id: String,
        val vehicleId: String
    ) : Parcelable
}
