/*
 * Carries the arguments of the search-address modal and converts them to and from an Android
 * Bundle for navigation. toBundle writes each property under a key equal to its name, and
 * fromBundle reads those same keys back, so the two must be changed together whenever a property
 * is added or renamed. productType and country are required: fromBundle throws
 * IllegalArgumentException if either key is missing or holds null. The other properties fall back
 * to their constructor defaults when their key is absent.
 */
package com.mivatia.registration.ui.misc.searchaddress

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddresses
import java.io.Serializable

/**
 * productType and country have no defaults, so every caller must supply them; the nullable
 * properties default to null and isLoggedIn to false.
 */
data class SearchAddressModalArgs(
    val locationCode: String? = null,
    val productType: ProductType,
    val isLoggedIn: Boolean = false,
    val previouslyUsedAddresses: BookingAddresses? = null,
    val initialSearchQuery: String? = null,
    val registrationIdIfIsForConfirmAccountScreen: String? = null,
    val driverTypeIfIsForConfirmAccountScreen: String? = null,

    val country: String
) : NavArgs {

    /**
     * Every key is written even when its value is null, so fromBundle sees containsKey true and
     * restores the null: locationCode = null is stored as a null string and read back as null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("locationCode", this.locationCode)
        // The class checks decide how ProductType is stored, and Parcelable is tried before
        // Serializable. An enum passes the Serializable check because Java enums implement it. A
        // type meeting neither check makes every call throw.
        if (Parcelable::class.java.isAssignableFrom(com.mivatia.registration.data.ProductType::class.java)) {
            result.putParcelable("productType",
                this.productType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(com.mivatia.registration.data.ProductType::class.java)) {
            result.putSerializable("productType", this.productType as Serializable)
        } else {
            throw UnsupportedOperationException(
                ProductType::class.java
                    .name + " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        result.putBoolean("isLoggedIn", this.isLoggedIn)
        // The same type-based choice is made for the optional addresses; the nullable casts let a
        // null value be stored under the key.
        if (Parcelable::class.java.isAssignableFrom(BookingAddresses::class.java)) {
            result.putParcelable("previouslyUsedAddresses",
                this.previouslyUsedAddresses as Parcelable?
            )
        } else if (Serializable::class.java.isAssignableFrom(BookingAddresses::class.java)) {
            result.putSerializable(
                "previouslyUsedAddresses",
                this.previouslyUsedAddresses as Serializable?
            )
        }
        result.putString("initialSearchQuery", this.initialSearchQuery)
        result.putString(
            "registrationIdIfIsForConfirmAccountScreen",
            this.registrationIdIfIsForConfirmAccountScreen
        )
        result.putString(
            "driverTypeIfIsForConfirmAccountScreen", this.driverTypeIfIsForConfirmAccountScreen
        )
        result.putString("country", this.country)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchAddressModalArgs {
            // Uses this class's loader for the bundle so that stored Parcelable or Serializable
            // values of app types can be unmarshalled when they are read below.
            bundle.classLoader = SearchAddressModalArgs::class.java.classLoader
            val __locationCode: String?
            __locationCode = if (bundle.containsKey("locationCode")) {
                bundle.getString("locationCode")
            } else {
                null
            }
            val __productType: ProductType
            // A missing key and a stored null give different messages, but both abort
            // construction.
            if (bundle.containsKey("productType")) {
                if (Parcelable::class.java.isAssignableFrom(com.mivatia.registration.data.ProductType::class.java) ||
                    Serializable::class.java.isAssignableFrom(com.mivatia.registration.data.ProductType::class.java)
                ) {
                    // The untyped lookup returns whatever putParcelable or putSerializable stored,
                    // and the value is then cast to ProductType.
                    __productType = bundle["productType"] as ProductType?
                        ?: throw IllegalArgumentException("Argument \"productType\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(
                        ProductType::class.java
                            .name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                throw IllegalArgumentException("Required argument \"productType\" is missing and does not have an android:defaultValue")
            }
            // getBoolean would also return false for a missing key; the explicit branch makes the
            // default match the constructor's default.
            val __isLoggedIn = if (bundle.containsKey("isLoggedIn")) {
                bundle.getBoolean("isLoggedIn")
            } else {
                false
            }
            val __previouslyUsedAddresses: BookingAddresses?
            __previouslyUsedAddresses = if (bundle.containsKey("previouslyUsedAddresses")) {
                if (Parcelable::class.java.isAssignableFrom(BookingAddresses::class.java) ||
                    Serializable::class.java.isAssignableFrom(BookingAddresses::class.java)
                ) {
                    // Unlike productType, a stored null is accepted here and yields null.
                    bundle["previouslyUsedAddresses"] as BookingAddresses?
                } else {
                    throw UnsupportedOperationException(
                        BookingAddresses::class.java
                            .name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                null
            }
            val __initialSearchQuery: String?
            __initialSearchQuery = if (bundle.containsKey("initialSearchQuery")) {
                bundle.getString("initialSearchQuery")
            } else {
                null
            }
            val __registrationIdIfIsForConfirmAccountScreen: String?
            __registrationIdIfIsForConfirmAccountScreen =
                if (bundle.containsKey("registrationIdIfIsForConfirmAccountScreen")) {
                    bundle.getString("registrationIdIfIsForConfirmAccountScreen")
                } else {
                    null
                }
            val __driverTypeIfIsForConfirmAccountScreen: String?
            __driverTypeIfIsForConfirmAccountScreen =
                if (bundle.containsKey("driverTypeIfIsForConfirmAccountScreen")) {
                    bundle.getString("driverTypeIfIsForConfirmAccountScreen")
                } else {
                    null
                }
            val __country: String
            if (bundle.containsKey("country")) {
                // country follows the same required, non-null rule as productType.
                __country = bundle.getString("country") ?: throw IllegalArgumentException("Argument \"country\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"country\" is missing and does not have an android:defaultValue")
            }
            // The arguments are positional, so their order must match the constructor's parameter
            // order.
            return SearchAddressModalArgs(
                __locationCode,
                __productType,
                __isLoggedIn,
                __previouslyUsedAddresses,
                __initialSearchQuery,
                __registrationIdIfIsForConfirmAccountScreen,
                __driverTypeIfIsForConfirmAccountScreen,
                __country
            )
        }
    }
}
