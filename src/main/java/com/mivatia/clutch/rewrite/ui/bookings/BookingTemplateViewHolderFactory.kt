/*
 * Supplies a function that creates a BookingTemplateViewHolder from its parent ViewGroup.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.ViewGroup

internal object BookingTemplateViewHolderFactory : (ViewGroup) -> BookingTemplateViewHolder {
    override fun invoke(it: ViewGroup): BookingTemplateViewHolder {
        return BookingTemplateViewHolder(it)
    }
}
