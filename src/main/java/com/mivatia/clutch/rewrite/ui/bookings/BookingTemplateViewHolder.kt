/*
 * Fills one booking template row from a BookingTemplate, setting the name as the title, loading
 * the image from its URL and rebuilding the tag chips from the template's bullets. The chip group
 * is emptied and refilled on each bind, so a reused view holder shows only the current template's
 * tags.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.orNull
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class BookingTemplateViewHolder(parent: ViewGroup) :
    BaseViewHolder<BookingTemplate>(parent, R.layout.booking_template_item) {

  override fun bind(data: BookingTemplate) {
    itemView.findViewById<TextView>(R.id.bookingTemplateItem_title).text = data.name
    itemView.findViewById<ImageView>(R.id.bookingTemplateItem_image).loadRemoteImage(data.imageUrl)
    // Without this clear, a recycled row would keep the chips of the template it showed before and
    // then gain new ones.
    itemView.findViewById<ChipGroup>(R.id.bookingTemplateItem_tags).removeAllViews()
    // A null bullets list gives no chips. Each bullet is trimmed, and any bullet that orNull maps
    // to null is skipped.
    data.bullets
        .orEmpty()
        .mapNotNull { it.trim().orNull() }
        .map { tag ->
          Chip(itemView.context).apply {
            text = tag
            // The chips only display tags and do not respond to clicks or focus.
            isClickable = false
            isFocusable = false
            setChipBackgroundColorResource(R.color.transparent)
            chipIconTint = ColorStateList.valueOf(itemView.context.colorPrimary)
            setChipIconResource(R.drawable.ic_tagged)
          }
        }
        .forEach { itemView.findViewById<ChipGroup>(R.id.bookingTemplateItem_tags).addView(it) }
  }
}
