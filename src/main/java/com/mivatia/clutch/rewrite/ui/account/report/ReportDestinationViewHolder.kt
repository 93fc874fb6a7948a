/*
 * Shows a MenuItem as a clickable row with its icon, title and condensed title. A tap navigates
 * through the NavController passed in to the id of the menu item.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.view.MenuItem
import android.view.ViewGroup
import androidx.navigation.NavController
import com.mivatia.clutch.R
import com.mivatia.registration.util.extensions.defaultNavOptions
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.extensions.onClick
import kotlinx.android.synthetic.main.report_destination_row.view.*

class ReportDestinationViewHolder(
  parent: ViewGroup,
  val navController: NavController,
) : BaseViewHolder<MenuItem>(parent, R.layout.report_destination_row) {

  override fun bind(data: MenuItem) {
    itemView.reportDestination_image.setImageDrawable(data.icon)
    itemView.reportDestination_title.text = data.title
    // The condensed title is used as the subtitle line, not as a short form of the title.
    itemView.reportDestination_subtitle.text = data.titleCondensed
    itemView.onClick {
      // Navigates to the item's id with no arguments and the default options. runCatching stops
      // failures, such as an id the current graph does not know, from crashing the tap, and prints
      // the stack trace instead.
      runCatching {
        navController.navigate(data.itemId, null, defaultNavOptions)
      }.onFailure {
        it.printStackTrace()
      }
    }
  }
}
