/*
 * Declares a settable item click callback; it is marked deprecated with no message.
 */
package com.mivatia.shared.ui.base

@Deprecated("")
interface ClickableViewHolder<T> {
    var onClick: ((T) -> Unit)
}
