/*
 * A Material button that shows a km or mi label, starting from the default locale's unit system
 * and flipping on each click. Every change of isMiles goes through its setter, which is the only
 * place the text is updated.
 */
package com.mivatia.shared.ui.customview

import android.content.Context
import android.util.AttributeSet
import com.mivatia.shared.R
import com.mivatia.shared.util.extensions.UnitSystem
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.unitSystem
import com.google.android.material.button.MaterialButton
import java.util.Locale

class KmMiToggleButton @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyle: Int = R.attr.materialButtonStyle) : MaterialButton(context, set, defStyle) {

    var isMiles = Locale.getDefault().unitSystem === UnitSystem.IMPERIAL
        set(isMiles) {
            field = isMiles

            this.text = (if (isMiles)
                context.strings[R.string.mi]
            else
                context.strings[R.string.km]) as CharSequence?
        }

    init {
        // Assigning again runs the setter, which the property initializer above skips, so the
        // label is set during construction.
        isMiles = Locale.getDefault().unitSystem === UnitSystem.IMPERIAL
        onClick {
            this.isMiles = !this.isMiles
        }
    }
}
