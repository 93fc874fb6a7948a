/*
 * Generic text card that calls makeDeemphasized during construction, after the parent's setup, and
 * otherwise binds exactly like GenericTextCardHolder.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card

open class DeemphasizedGenericTextCardHolder<T : Card>(
    context: Context,
    navController: NavController,
    padding: Int = 16
) : GenericTextCardHolder<T>(context, navController, padding) {

    init {
        makeDeemphasized()
    }
}
