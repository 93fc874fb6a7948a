/*
 * Shows the details screen for one garage vehicle, built once in onViewCreated from the vehicle
 * passed in the navigation arguments. Each section (image, product label, insurance card, booking
 * countdown with pickup address, first selected axis, plate and VIN rows, rental-only messaging)
 * is looked up by id on the root view. It is then filled or hidden depending on whether its source
 * data is present. No state is kept beyond the views. Click handlers open external links through
 * the context.
 */
package com.mivatia.clutch.rewrite.ui.garage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.ui.customview.ClutchCountdownTicker
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.clutch.util.extension.formatDateAtTime
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.formatDateMedium
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class GarageVehicleDetailsFragment : BaseMainFragment(R.layout.fragment_garage_vehicle_details) {

    override val logTag = "CurrentVehicle"

    private val navArgs: GarageVehicleDetailsFragmentArgs by navArgs()
    /**
     * Resolved on first access, which is the first line of onViewCreated, and then kept for the
     * fragment's lifetime, so a recreated view reuses the same vehicle object.
     */
    private val vehicle: YourGarageVehicle by lazy {
        navArgs.vehicle
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Image
        requireView().findViewById<ImageView>(R.id.garageDetails_vehicleImage)
            .loadRemoteImage(vehicle.vehicle.imageUrl)

        // Product Label
        val productLabel = requireView().findViewById<TextView>(R.id.garageDetails_productLabel)
        // A null product, or a product without a display name resource, yields null here, so no
        // string lookup happens.
        productLabel.setTextOrGone(vehicle.product?.displayNameRes?.let { strings[it] })

        // Header / Description
        requireView().findViewById<TextView>(R.id.garageDetails_displayLabel)
            .setText(vehicle.vehicle.displayLabel)

        // Insurance Section
        val insurance = vehicle.vehicle.insurancePolicies.orEmpty().firstOrNull()
        // Only the first insurance policy is shown; a null or empty policy list falls to the run
        // branch below, which hides the whole card.
        insurance?.let {
            requireView().findViewById<MaterialCardView>(R.id.garageDetails_insurance).visible()

            requireView()
                .findViewById<TextView>(R.id.garageDetails_insurancePolicyNumber)
                .setTextOrGone(it.policyNumber)

            requireView()
                .findViewById<TextView>(R.id.garageDetails_insuranceNamedInsured)
                .setTextOrGone(it.namedInsured)

            requireView()
                .findViewById<TextView>(R.id.garageDetails_insuranceEffectiveDate)
                .setTextOrGone(
                    it.effectiveDateMs.setTimeZoneToRooftop()
                        .formatDateMedium()
                )

            requireView()
                .findViewById<TextView>(R.id.garageDetails_insuranceExpirationDate)
                .setTextOrGone(
                    it.expirationDateMs.setTimeZoneToRooftop()
                        .formatDateMedium()
                )

        } ?: run {
            requireView().findViewById<MaterialCardView>(R.id.garageDetails_insurance).gone()
        }

        // Countdown Section
        val booking = vehicle.booking
        // With no booking, the run branch at the end hides the whole countdown container,
        // including the pickup address and its click handlers.
        booking?.let {
            requireView().findViewById<ConstraintLayout>(R.id.garageDetails_countdown).visible()

            // A booking may lack an end time; terminationDate then stays null and the visibility
            // calls below hide every countdown view.
            val terminationDate = it.bookingEndTimeMs?.let {
                it.setTimeZoneToRooftop()
            }
            terminationDate?.let {
                // These should display the date/time at the location of the rooftop
                requireView()
                    .findViewById<TextView>(R.id.garageDetails_countdownDateAndTime)
                    .setTextOrGone(formatDateAtTime(it, context))

                // All four tickers receive the same end time, so they count toward one moment.
                requireView()
                    .findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownWeek)
                    .countdownToDateTime = it

                requireView()
                    .findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownDay)
                    .countdownToDateTime = it

                requireView()
                    .findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownHour)
                    .countdownToDateTime = it

                requireView()
                    .findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownMinute)
                    .countdownToDateTime = it
            }

            // This visibility pass runs whether or not an end time exists, so it also re-hides the
            // views when terminationDate is null.
            requireView().findViewById<TextView>(R.id.garageDetails_countdownDateAndTime)
                .gone(terminationDate == null)

            requireView().findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownWeek)
                .gone(terminationDate == null)

            requireView().findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownDay)
                .gone(terminationDate == null)

            requireView().findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownHour)
                .gone(terminationDate == null)

            requireView().findViewById<ClutchCountdownTicker>(R.id.garageDetails_countdownMinute)
                .gone(terminationDate == null)

            // Pickup Address
            it.pickupAddress.also { address ->
                requireView()
                    .findViewById<MaterialButton>(R.id.garageDetails_countdownLocationButton)
                    .setTextOrGone(address?.name)

                // Button and address text are set separately, so either can be hidden on its own
                // when its field is missing.
                requireView()
                    .findViewById<TextView>(R.id.garageDetails_countdownAddress)
                    .setTextOrGone(address?.address)

                // One handler is shared by the button and the address text, so both open the same
                // geo URI whose query is the pickup address text, letting a maps app search for
                // it.
                val onAddressClicked: (View) -> Unit = {
                    context.openLink("geo:0,0?q=${address?.address}")
                }
                requireView()
                    .findViewById<MaterialButton>(R.id.garageDetails_countdownLocationButton)
                    .onClick { onAddressClicked(it) }

                requireView()
                    .findViewById<TextView>(R.id.garageDetails_countdownAddress)
                    .onClick { onAddressClicked(it) }
            }

        } ?: run {
            requireView().findViewById<ConstraintLayout>(R.id.garageDetails_countdown).gone()
        }

        // Selected axis section
        vehicle.booking?.selectedAxes.orEmpty().firstOrNull()?.let { axis ->
            requireView().findViewById<View>(R.id.garageDetails_axis).visible()

            // Only the first selected axis is shown, and its left and right details come from its
            // first value; with no booking or no axes the axis row is hidden by the run branch.
            requireView().findViewById<View>(R.id.garageDetails_axis)
                .findViewById<TextView>(R.id.odrAxisRow_title)
                .setTextOrGone(axis.title)

            requireView().findViewById<View>(R.id.garageDetails_axis)
                .findViewById<TextView>(R.id.odrAxisRow_leftDetail)
                .setTextOrGone(axis.values.firstOrNull()?.leftDetail)

            requireView().findViewById<View>(R.id.garageDetails_axis)
                .findViewById<TextView>(R.id.odrAxisRow_rightDetail)
                .setTextOrGone(axis.values.firstOrNull()?.rightDetail)

            requireView().findViewById<View>(R.id.garageDetails_axis)
                .findViewById<TextView>(R.id.odrAxisRow_pricePerAdditionalRange)
                .setTextOrGone(axis.details)

        } ?: run {
            requireView().findViewById<View>(R.id.garageDetails_axis).gone()
        }

        // Vehicle details
        requireView().findViewById<TextView>(R.id.garageDetails_stateTag)
            .setTextOrGone(vehicle.vehicle.licensePlate?.toString())

        // The divider follows the same non-empty test as the plate text above, so it appears only
        // when a plate string is actually shown.
        requireView().findViewById<View>(R.id.garageDetails_stateTagDivider)
            .visible(vehicle.vehicle.licensePlate?.toString().isNotNullOrEmpty())

        requireView().findViewById<TextView>(R.id.garageDetails_vin)
            .setTextOrGone(vehicle.vehicle.vin)

        // As with the plate, the VIN divider is shown only when the VIN is non-empty.
        requireView().findViewById<View>(R.id.garageDetails_vinDivider)
            .visible(vehicle.vehicle.vin.isNotNullOrEmpty())

        // This hint and the message button below appear only for rental products; any other
        // product, or none, hides both.
        requireView().findViewById<TextView>(R.id.garageDetails_ifYouNeedToExtend).visible(
            vehicle.product == ProductType.RENTAL
        )

        requireView().findViewById<MaterialButton>(R.id.garageDetails_messageUsButton).visible(
            vehicle.product == ProductType.RENTAL
        )

        // The listener is attached even when the button is hidden. The concierge phone is read
        // from stored rooftop preferences when the button is tapped, not when the screen is built.
        requireView().findViewById<MaterialButton>(R.id.garageDetails_messageUsButton).onClick {
            context.openLink("sms:" + ClientPreferences.rooftop?.conciergePhone)
        }
    }

    /**
     * Only delegates to the superclass; the fragment holds no view references in fields, so there
     * is nothing extra to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
