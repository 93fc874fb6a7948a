/*
 * Fills one instruction row with its text and shows a dial button only when the text mentions the
 * emergency number. Tapping the button logs an event and starts a call to that number.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.view.ViewGroup
import com.mivatia.clutch.R
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.callNumber
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.report_accident_instruction_row.view.*

class ReportAccidentInstructionViewHolder(parent: ViewGroup) :
  BaseViewHolder<String>(parent, R.layout.report_accident_instruction_row) {

  // Read from resources through context on first access, then kept for the life of this holder.
  private val emergencyPhoneNumber by context.lazyString { R.string.emergency_phone_number }

  override fun bind(data: String) {
    itemView.reportAccidentInstructionRow_text.text = data
    // For example, with the resource "911" and the row text "Call 911 now", the button is shown.
    // With any other resource value, it stays hidden whatever the text says.
    itemView.reportAccidentInstructionRow_emergencyButton.visible(emergencyPhoneNumber == "911" && data.contains(emergencyPhoneNumber))
    itemView.reportAccidentInstructionRow_emergencyButton.text =
      context.formattedStrings[R.string.dial_x](emergencyPhoneNumber)
    itemView.reportAccidentInstructionRow_emergencyButton.onClick {
      Logger.track("ReportAccident_911")
      context.callNumber(emergencyPhoneNumber)
    }
  }
}
