package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card

/**
 * A GenericTextCardHolder with a default padding of 16 that turns itself into a subfloor card once
 * the parent's setup has run.
 */
open class SubfloorGenericTextCardHolder<T : Card>(
    context: Context,
    navController: NavController,
    padding: Int = 16
): GenericTextCardHolder<T>(context, navController, padding) {
    
    init {
        makeSubFloor()
    }
}
