/*
 * OdrBooking holds one booking's status, time window, addresses, charges and product, with Gson
 * mapping the JSON keys bookingStartMs, bookingEndMs, deliveryAddress and pickupAddress onto the
 * renamed properties. Being Serializable, it can be passed whole between components. Its single
 * method turns the booking into a calendar insert request, reading the rooftop name and timezone
 * from ClientPreferences, and reports whether the launch went through.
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

data class OdrBooking(
    val bookingId: String?,
    val bookingType: String?,
    val bookingStatus: BookingStatus?,
    val bookingDescription: String?,
    @SerializedName("bookingStartMs")
    val bookingStart: DateTime?,
    @SerializedName("bookingEndMs")
    val bookingEnd: DateTime?,
    val image: RemoteImage?,
    @SerializedName("deliveryAddress")
    val startLocation: BookingAddress?,
    @SerializedName("pickupAddress")
    val endLocation: BookingAddress?,
    val possessionStartMs: DateTime?,
    val possessionEndMs: DateTime?,
    val chargesSummary: ChargesSummary?,
    override val product: ProductType?
) : Booking, Serializable {

    /**
     * Creates an event in the user's local Calendar app[Context] with the booking information.
     * Returns `true` if successful; `false` otherwise.
     */
    fun addToCalendar(context: Context?): Boolean {
        val startDate = bookingStart
        val endDate = bookingEnd
        val event = Intent(Intent.ACTION_INSERT)

        // runCatching covers both filling the Intent and launching it, so any exception thrown
        // there yields false instead of propagating.
        return runCatching {
            event.run {
                type = "vnd.android.cursor.item/event"
                // The title joins the booking description and the rooftop name through hyphenate.
                putExtra(CalendarContract.Events.TITLE, hyphenate(bookingDescription, ClientPreferences.rooftopName))
                putExtra(CalendarContract.Events.EVENT_LOCATION, startLocation?.address)
                putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate?.millis)
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate?.millis)
                // The event timezone comes from the rooftop preference, not from the device, so
                // begin and end are read in the rooftop's zone.
                putExtra(CalendarContract.Events.EVENT_TIMEZONE, ClientPreferences.rooftopTimezone.id)
                // With a null context this extra is null, and the later startActivity and alert
                // also receive null.
                putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, context?.packageName)
                putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT)
                // Marking the event free keeps it from showing the user as busy for the booking
                // window.
                putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE)
            }
            startActivity(event, context)
        }.onFailure {
            // The two onFailure blocks run in order on the same failure, first showing the error
            // dialog and then printing the stack trace.
            context.alert {
                setTitle(R.string.oops_something_went_wrong)
                setMessage(R.string.unable_to_add_to_calendar)
            }
        }.onFailure {
            it.printStackTrace()
        }.isSuccess
    }
}
