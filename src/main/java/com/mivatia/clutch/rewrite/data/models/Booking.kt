/*
 * Contract for booking models, exposing an optional product type for each booking.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.registration.data.ProductType

interface Booking {

    val product: ProductType?
}
