/*
 * Calling it inflates the layout id, using the parent only for layout params and leaving the view
 * unattached.
 */
package com.mivatia.shared.util.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

class InflatedView(private val context: Context?, @LayoutRes private val resId: Int) {
    operator fun invoke(rootView: ViewGroup?): View = LayoutInflater.from(context).inflate(resId, rootView, false)
}
