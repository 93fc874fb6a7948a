/*
 * Serializes SvsBooking with the shared Gson and then renames fields to the keys the server
 * expects. It drops the charges summary and the delivery address, and it sends the start
 * location's id as driverAddressId.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.shared.util.GsonUtil
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/*
 * Sends the start location as driverAddressId and the booking start/end times as
 * bookingWindowStartMs/bookingWindowEndMs.
 */
internal object SvsBookingSerializer : JsonSerializer<SvsBooking> {
    override fun serialize(
        src: SvsBooking,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ) = src.let { booking ->
        GsonUtil.GSON.toJsonTree(booking, typeOfSrc).asJsonObject.apply {
            remove("chargesSummary")
            remove("deliveryAddress")

            addProperty("driverAddressId", booking.startLocation?.id)

            // Both time keys must be present, because a missing key makes this[...] null and
            // asNumber then throws. The copies must happen before the removals below.
            addProperty("bookingWindowEndMs", this["bookingEndMs"].asNumber)
            addProperty("bookingWindowStartMs", this["bookingStartMs"].asNumber)
            remove("bookingStartMs")
            remove("bookingEndMs")
        }
    }
}
