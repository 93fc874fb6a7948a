package com.mivatia.registration.ui.registration.scandriverslicense

import android.view.ViewGroup
import androidx.core.view.children

/**
 * Sets the group and its direct children only. Views nested deeper keep their own enabled state.
 */
private fun ViewGroup.setChildrenIsEnabled(enabled:Boolean){
    isEnabled = enabled
    children.forEach { it.isEnabled = enabled }
}
