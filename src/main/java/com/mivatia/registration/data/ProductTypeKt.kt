/*
 * Maps action strings to a ProductType, and several strings give the same type. For example,
 * "scheduleOnDemandRental" and "viewRentalBooking" both yield RENTAL. JvmName fixes the Java class
 * name as ProductTypeKt. Java callers must pass the default themselves, because the function has
 * no overloads.
 */
@file:JvmName("ProductTypeKt")

package com.mivatia.registration.data

// Unknown or null values fall back to the given default.
fun String?.toProductType(default: ProductType = ProductType.SUBSCRIPTION): ProductType {
    return when (this) {
        "registerSubscription" -> ProductType.SUBSCRIPTION
        "registerSingleVehicleSubscription" -> ProductType.SINGLE_VIN_SUBSCRIPTION
        "scheduleOnDemandRental" -> ProductType.RENTAL
        "scheduleSingleVinBooking" -> ProductType.SINGLE_VIN_SUBSCRIPTION
        "scheduleMultiVehicleSubscriptionBooking" -> ProductType.SUBSCRIPTION
        "viewRentalBooking" -> ProductType.RENTAL
        "viewSingleVINSubscriptionBooking" -> ProductType.SINGLE_VIN_SUBSCRIPTION
        "viewMultiVehicleSubscriptionBooking" -> ProductType.SUBSCRIPTION
        else -> default
    }
}
