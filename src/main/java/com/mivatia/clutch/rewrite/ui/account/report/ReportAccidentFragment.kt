/*
 * Shows one of two accident-reporting screens, chosen by the navigation argument, as a subtitle, a
 * numbered list of instruction steps, a next-steps text and one action button. Every text comes
 * from resources picked by the ReportAccidentScreen entry and is loaded lazily, so nothing is read
 * until the view is built. Pressing the action on Screen1 navigates to this same destination with
 * Screen2. On Screen2 it tracks an event and dials the concierge number from ClientPreferences.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.callNumber
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.lazyStringArray
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import kotlinx.android.synthetic.main.fragment_report_accident.*

class ReportAccidentFragment : BaseMainFragment(R.layout.fragment_report_accident) {

    companion object {
        /**
         * Each entry bundles the resource ids for one screen. Adding an entry needs a new branch
         * in the logTag when, which must be exhaustive because it returns a value.
         */
        enum class ReportAccidentScreen(
            @StringRes val subtitleRes: Int,
            @ArrayRes val instructionsRes: Int,
            @StringRes val nextStepsTextRes: Int,
            @StringRes val actionTextRes: Int
        ) {
            /**
             * Screen1 uses the empty_string subtitle and the plain next label, and it is the entry
             * used when no argument is passed.
             */
            Screen1(
                R.string.empty_string,
                R.array.report_accident_screen1_instructions,
                R.string.report_accident_screen1_next_steps,
                R.string.next
            ),
            Screen2(
                R.string.gather_the_following_information,
                R.array.report_accident_screen2_instructions,
                R.string.report_accident_screen2_next_steps,
                R.string.report_accident_screen2_button_text
            )
        }
    }

    private val args: ReportAccidentFragmentArgs by navArgs()

    /** Adapters */
    private val instructionStepsAdapter = object :
        GenericAdapter<ReportAccidentInstructionViewHolder, String>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ReportAccidentInstructionViewHolder(parent)

        // Each item gets its 1-based position through the list_item_number_prefix format, so
        // position 0 is shown as "1". If formatting yields null, the raw instruction is used. In
        // either case the {emergency_phone_number} placeholder is replaced with the number from
        // resources.
        override fun onBindViewHolder(holder: ReportAccidentInstructionViewHolder, position: Int) {
            val instruction = items[position]
            val numberedInstruction = context.formattedStrings
                .get(R.string.list_item_number_prefix)
                .invoke((position + 1).toString(), instruction)
            holder.bind(
                (numberedInstruction ?: instruction).replace(
                    "{emergency_phone_number}",
                    emergencyPhoneNumber
                )
            )
        }
    }

    /** Resource Binders */
    private val subtitleText by lazyString { args.screen.subtitleRes }
    // These binders read args.screen only on first access. That first access happens in
    // onViewCreated, or for emergencyPhoneNumber in the adapter's bind.
    private val instructions by lazyStringArray { args.screen.instructionsRes }
    private val nextStepsText by lazyString { args.screen.nextStepsTextRes }
    private val actionText by lazyString { args.screen.actionTextRes }
    private val emergencyPhoneNumber by lazyString { R.string.emergency_phone_number }

    // A separate tag per screen lets the two steps be told apart in logs.
    override val logTag: String
        get() = when (args.screen) {
            ReportAccidentScreen.Screen1 -> "ReportAccident_1"
            ReportAccidentScreen.Screen2 -> "ReportAccident_2"
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The instruction array is copied into a mutable list and handed to the adapter before it
        // is attached, so the first layout already holds every step.
        instructionStepsAdapter.setItems(instructions.toMutableList())
        reportAccident_recycler.apply {
            layoutManager = LinearLayoutManager(this@ReportAccidentFragment.context)
            addDividers()
            // The list is filled once per view and never changes size afterwards.
            setHasFixedSize(true)
            adapter = instructionStepsAdapter
        }

        /** Set text for UI elements */
        reportAccident_subtitle.setTextOrGone(subtitleText)
        reportAccident_nextSteps.apply {
            text = nextStepsText
        }
        reportAccident_action.apply {
            text = actionText
            // The action depends only on the screen argument, so one button serves both steps.
            onClick {
                when (args.screen) {
                    ReportAccidentScreen.Screen1 -> {
                        // Goes to this same fragment through its self action, passing Screen2 as
                        // the new argument.
                        navController.navigateSafely(
                            ReportAccidentFragmentDirections.actionNavigationReportAccidentSelf(
                                ReportAccidentScreen.Screen2
                            )
                        )
                    }
                    ReportAccidentScreen.Screen2 -> {
                        Logger.track("ReportAccident_Clutch")
                        // conciergePhone is null when no rooftop is stored, and that nullable
                        // value is passed straight to callNumber.
                        context.callNumber(ClientPreferences.rooftop?.conciergePhone)
                    }
                }
            }
        }
    }
}
