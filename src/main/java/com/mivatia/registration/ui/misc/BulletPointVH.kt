/*
 * Binds one string to a bullet-point row and shows a hollow check icon, tinted with the theme's
 * foreground colour, at the start side of the text.
 */
package com.mivatia.registration.ui.misc

import android.view.ViewGroup
import com.mivatia.registration.R
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.drawables
import kotlinx.android.synthetic.main.bullet_point.view.*

class BulletPointVH(parent: ViewGroup) :
    BaseViewHolder<String>(parent, R.layout.bullet_point) {

    override fun bind(data: String) {
        // If the drawable lookup gives null, apply is skipped and the text is shown with no
        // leading icon.
        val icon = context.drawables[R.drawable.ic_check_hollow]?.apply {
            // The attribute's resolved data value is passed straight to setTint as the colour.
            context.attrs[android.R.attr.colorForeground].data
                .let(this::setTint)
        }

        itemView.bulletPoint_text.text = data
        itemView.bulletPoint_text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }
}
