/*
 * Rebuilds the upgrade radio options of a BookingDetailModal each time it receives a list of
 * upgrade options. The card is shown only when the list has entries. Each option becomes a radio
 * button whose generated view id is recorded in the modal's upgradeOptionIdToRadioButtonMap. A
 * click on that button logs a tracking event and stores the option id on the view model's booking.
 * Buttons from an earlier list are then replaced, and the old booking's upgrade is preselected
 * through that map.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import android.widget.RadioGroup
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.UpgradeOption
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton

internal class UpgradeOptionsCallback(
    private val modal: BookingDetailModal
) : (List<UpgradeOption>) -> Unit {

    override fun invoke(upgradeOptions: List<UpgradeOption>) {
        modal.requireView().findViewById<MaterialCardView>(R.id.bookingDetail_upgradeOptionsCard)
            .visible(upgradeOptions.isNotEmpty())
        val radioButtons = upgradeOptions.map { upgradeOption ->
            MaterialRadioButton(
                modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).context
            ).apply {
                id = View.generateViewId()
                // New buttons take the group's current enabled state, so a disabled group stays
                // disabled throughout.
                isEnabled = modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).isEnabled
                text = modal.formattedStrings[R.string.x_dash_x](
                    upgradeOption.name,
                    upgradeOption.dailyChargeDescription
                )
                // This map is how the preselection below turns an option id into a view id.
                modal.upgradeOptionIdToRadioButtonMap[upgradeOption.id] = id
                onClick {
                    Logger.track(
                        "ScheduleFlipChangeUpgrade",
                        "SchedulingGuid" to modal.bookingDetailViewModel.schedulingGuid,
                        "UpgradeId" to upgradeOption.id,
                    )
                    modal.bookingDetailViewModel.booking.upgradeOptionId = upgradeOption.id
                }
            }
        }
        // The buttons of an earlier update go first; the layout's "No upgrade" button stays.
        modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).apply {
            // Index 0 is the layout's own button; with it plus two earlier buttons, childCount is
            // 3 and removeViews(1, 2) leaves only it.
            removeViews(1, childCount - 1)
        }
        radioButtons.forEach { radioButton ->
            modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).addView(
                radioButton,
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // Preselect the option the existing booking already has
        val upgradeOption = upgradeOptions.find { it.id == modal.oldBooking?.upgradeOption?.id }
        // An id of -1 is passed when no offered option matches, which leaves no button checked.
        modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).check(
            modal.upgradeOptionIdToRadioButtonMap[upgradeOption?.id] ?: -1
        )
        if (upgradeOption == null && modal.oldBooking?.upgradeOption != null) {
            modal.requireView().findViewById<RadioGroup>(R.id.bookingDetail_upgradeOptions).clearCheck()
        }
    }
}
