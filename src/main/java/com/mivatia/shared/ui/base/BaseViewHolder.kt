/*
 * Base for typed list view holders that each bind one item.
 */
package com.mivatia.shared.ui.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.shared.util.extensions.InflatedView
import com.mivatia.shared.util.extensions.layouts

abstract class BaseViewHolder<T>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val context: Context
        get() = itemView.context

    /**
     * Invokes the layouts entry for layoutRes with the parent to get itemView; an entry that is
     * not an InflatedView fails the cast.
     */
    constructor(
        parent: ViewGroup,
        @LayoutRes layoutRes: Int
    ) : this((parent.context.layouts[layoutRes] as InflatedView).invoke(parent))

    abstract fun bind(item: T)
}
