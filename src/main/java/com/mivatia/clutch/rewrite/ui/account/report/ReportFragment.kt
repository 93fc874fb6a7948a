/*
 * Shows the report screen: a list of report destinations built from the items of the menu_report
 * menu resource, and a notice with the emergency phone number filled in. Each row's view holder
 * gets the fragment's navController, so choosing a destination is handled there and not in this
 * fragment.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.inflateMenu
import com.mivatia.shared.util.extensions.lazyString

import kotlinx.android.synthetic.main.fragment_report.*

class ReportFragment : BaseMainFragment(R.layout.fragment_report) {

    override val logTag = "ReportAccidentOrIssue"

    // One adapter per fragment; every row holder is built with navController so that the row
    // itself can start navigation.
    private val reportDestinationsAdapter by genericAdapter<ReportDestinationViewHolder, MenuItem> { ReportDestinationViewHolder(it, navController) }

    private val emergencyPhoneNumber by lazyString { R.string.emergency_phone_number }
    private val dialEmergencyNumberIfEmergency by lazyString { R.string.dial_emergency_number_if_emergency }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list's own size does not depend on its items, so RecyclerView can skip re-measuring
        // itself when items change.
        report_destinations.setHasFixedSize(true)
        report_destinations.layoutManager = LinearLayoutManager(context)
        report_destinations.addDividers()
        report_destinations.adapter = reportDestinationsAdapter

        // String.replace swaps every "{emergency_phone_number}" placeholder for the number; if the
        // placeholder is missing, the text is shown unchanged.
        report_dialEmergencyNumberIfEmergency.text = dialEmergencyNumberIfEmergency
            .replace("{emergency_phone_number}", emergencyPhoneNumber)

        // The menu resource serves only as a data source: its items are read in declared order and
        // become the rows, so adding an item to menu_report adds a row.
        reportDestinationsAdapter.setItems(inflateMenu(
                R.menu.menu_report
            ).value
            .children
            .toList())
    }
}
