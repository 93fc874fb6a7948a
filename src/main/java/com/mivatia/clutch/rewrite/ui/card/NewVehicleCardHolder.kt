/*
 * Card with an end image that inherits all binding from CardWithEndImageCardHolder and calls
 * makeSubFloor once during construction.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.content.Context
import androidx.navigation.NavController
import com.mivatia.clutch.rewrite.data.models.Card

open class NewVehicleCardHolder<T : Card>(
    context: Context,
    navController: NavController
) : CardWithEndImageCardHolder<T>(context, navController) {

    init {
        makeSubFloor()
    }
}
