/*
 * Serializes MvsBooking with the shared Gson, then replaces the nested template and driver address
 * objects with their ids.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.shared.util.GsonUtil
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/*
 * Sends the booking template and the driver address as ids instead of nested objects.
 */
internal object MvsBookingSerializer : JsonSerializer<MvsBooking> {
    override fun serialize(
        src: MvsBooking,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ) = src.let { booking ->
        GsonUtil.GSON.toJsonTree(booking, typeOfSrc).asJsonObject.apply {
            remove("bookingTemplate")
            remove("driverAddress")

            // A missing template or address puts JsonNull under the id key in the tree instead of
            // leaving the key out.
            addProperty("bookingTemplateId", booking.bookingTemplate?.id)
            addProperty("driverAddressId", booking.driverAddress?.id)
        }
    }
}
