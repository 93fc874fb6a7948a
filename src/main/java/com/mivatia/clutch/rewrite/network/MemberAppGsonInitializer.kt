/*
 * Builds the member API's Gson on top of the shared GsonUtil.GSON. BookingStatus goes through a
 * tree adapter that pairs the spaced enum serializer and deserializer. Card is unwrapped by
 * CardDeserializer, and both booking types use serializers that flatten nested objects. It runs
 * once, on first use of memberAppGSON.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.shared.util.GsonUtil
import com.google.gson.Gson
import com.google.gson.internal.bind.TreeTypeAdapter
import com.google.gson.reflect.TypeToken

internal object MemberAppGsonInitializer : () -> Gson {
    override fun invoke(): Gson {
        // The one token tells the deserializer which enum's constants to search and tells
        // TreeTypeAdapter which type it serves.
        val bookingStatusToken = TypeToken.get(BookingStatus::class.java)
        return GsonUtil.GSON
            .newBuilder()
            .registerTypeAdapter(
                BookingStatus::class.java,
                TreeTypeAdapter(
                    SpacedEnumSerializer<BookingStatus>(),
                    SpacedEnumDeserializer<BookingStatus>(bookingStatusToken),
                    GsonUtil.GSON,
                    bookingStatusToken,
                    null
                )
            )
            .registerTypeAdapter(Card::class.java, CardDeserializer)
            .registerTypeAdapter(MvsBooking::class.java, MvsBookingSerializer)
            .registerTypeAdapter(SvsBooking::class.java, SvsBookingSerializer)
            .create()
    }
}
