/*
 * Supplies the fragment's arguments bundle on each call, throwing IllegalStateException instead of
 * returning null when the fragment has none.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class NavArgsArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
    }
}
