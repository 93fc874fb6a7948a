/*
 * Shows the report-an-issue screen: a notice whose embedded link opens an SMS to the rooftop
 * concierge, and a button that places a call. Both use the concierge phone from
 * ClientPreferences.rooftop. The call button prefers a number configured in string resources.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.shared.util.extensions.FormattedString
import com.mivatia.shared.util.extensions.callNumber
import com.mivatia.shared.util.extensions.fromHtml
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse

import kotlinx.android.synthetic.main.fragment_report_issue.*

class ReportIssueFragment : BaseMainFragment(R.layout.fragment_report_issue) {

    override val logTag = "VehicleIssue"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the opening tags are built here; the closing "</a></b>" is passed as the second
        // format argument, so the string resource decides which words become the link.
        val conciergeNumber = "<b><a href=\"sms:${ClientPreferences.rooftop?.conciergePhone}\">"
        reportIssue_otherwise.text = (context.formattedStrings[
            R.string.report_issue_otherwise_text
        ] as FormattedString).invoke(conciergeNumber, "</a></b>").fromHtml()
        // Without LinkMovementMethod the anchor is drawn but tapping it does nothing.
        reportIssue_otherwise.movementMethod = LinkMovementMethod()
        // The number is read when the button is tapped, not when the view is created. The string
        // resource is passed first, with the concierge phone given to orElse as the alternative.
        reportIssue_call.onClick {
            context.callNumber(
                strings[R.string.report_issue_button_phone_number_to_call]
                    .orElse(ClientPreferences.rooftop?.conciergePhone)
            )
        }
    }

}
