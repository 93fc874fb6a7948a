/*
 * Holds one booking as parsed by Gson, where SerializedName maps the JSON keys bookingStartMs,
 * bookingEndMs and deliveryAddress onto bookingStart, bookingEnd and startLocation. addToCalendar
 * fills an insert-event intent from the booking fields and from the rooftop name and timezone in
 * ClientPreferences, starts it, and reports whether that worked.
 */
package com.mivatia.clutch.rewrite.data.models

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.mivatia.clutch.R
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.startActivity
import com.mivatia.shared.util.extensions.hyphenate
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime

data class SvsBooking(
    val bookingId: String,
    val bookingType: String? = null,
    val bookingStatus: BookingStatus? = null,
    val bookingDescription: String? = null,
    @SerializedName("bookingStartMs")
    val bookingStart: DateTime?,
    @SerializedName("bookingEndMs")
    val bookingEnd: DateTime?,
    val image: RemoteImage? = null,
    @SerializedName("deliveryAddress")
    val startLocation: BookingAddress?,
    val possessionStartMs: DateTime? = null,
    val possessionEndMs: DateTime? = null,
    val chargesSummary: ChargesSummary? = null,
    override val product: ProductType? = null
) : Booking, Serializable {

    /**
     * Returns true only if nothing inside runCatching threw; on an exception the first onFailure
     * shows an alert, the second prints the stack trace, and the result is false.
     */
    fun addToCalendar(context: Context?): Boolean {
        with(Intent(Intent.ACTION_INSERT)) {
            runCatching {
                // hyphenate joins the possibly null description with the rooftop name to form the
                // event title.
                val title = hyphenate(bookingDescription, ClientPreferences.rooftopName)

                type = "vnd.android.cursor.item/event"
                putExtra(CalendarContract.Events.TITLE, title)
                putExtra(CalendarContract.Events.EVENT_LOCATION, startLocation?.address)
                putExtra(CalendarContract.Events.ALL_DAY, false)
                // Begin and end are epoch milliseconds taken from the Joda DateTime values.
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, bookingStart?.millis)
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, bookingEnd?.millis)
                // The event timezone is the rooftop's zone, not the device's.
                putExtra(
                    CalendarContract.Events.EVENT_TIMEZONE,
                    ClientPreferences.rooftopTimezone.id
                )
                putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, context?.packageName)
                putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT)
                putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE)

                startActivity(this, context)

            }.onFailure {
                context.alert {
                    setTitle(R.string.oops_something_went_wrong)
                    setMessage(R.string.unable_to_add_to_calendar)
                }
            }.onFailure { exc -> exc.printStackTrace() }
                .apply { return isSuccess }
        }
    }

}
