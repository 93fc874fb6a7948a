/*
 * Supplies a new PagerSnapHelper on every call, never a shared instance.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import androidx.recyclerview.widget.PagerSnapHelper

internal object PagerSnapHelperProvider : () -> PagerSnapHelper {
    override fun invoke(): PagerSnapHelper {
        return PagerSnapHelper()
    }
}
