/*
 * Holds one term row view and lazily resolves the accept and accepted labels from the row's
 * context; the adapter picks one of them each time it binds a row.
 */
package com.mivatia.registration.ui.registration.termsandconditions.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mivatia.registration.R
import com.mivatia.shared.util.extensions.lazyString

internal class TermRowVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val stringAccept by itemView.context.lazyString { R.string.accept }
    internal val stringAccepted by itemView.context.lazyString { R.string.accepted }
}
