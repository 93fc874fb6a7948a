/*
 * Shows one pricing axis as a row of checkable outlined buttons and reports which value is chosen.
 * bind rebuilds the buttons from the axis values, using each list index as the button id, and
 * preselects the first. It then adds a listener that turns the checked id back into an AxisValue
 * for this axis and passes it to the constructor's callback.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.content.res.ColorStateList
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.SingleVinAxis
import com.mivatia.registration.data.model.AxisValue
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class PricingSlidersHolder(
    parent: ViewGroup,
    private val onPricingSliderIndexSelected: (AxisValue) -> Unit
) : BaseViewHolder<SingleVinAxis>(parent, R.layout.pricing_sliders_row) {

    override fun bind(data: SingleVinAxis) {
        val labels = mutableListOf<String>()
        val toggleGroup = itemView.findViewById<MaterialButtonToggleGroup>(R.id.pricingSliders_toggleGroup)
        // If the group already holds as many buttons as there are values, nothing is rebuilt. The
        // existing buttons, checked state, title and listener stay as they are, even when the
        // labels have changed.
        if (toggleGroup.childCount == data.values.size) return
        toggleGroup.removeAllViews()
        data.values.forEachIndexed { index, priceUiModel ->
            labels.add(priceUiModel.label)
            val button = MaterialButton(
                ContextThemeWrapper(context, R.style.Widget_MaterialComponents_Button_OutlinedButton)
            ).apply {
                // Unchecked buttons get subfloorColor and checked ones get floorColor. The holder
                // context is named explicitly because inside apply a bare context would resolve to
                // the button's own.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked),
                    ),
                    intArrayOf(
                        ContextCompat.getColor(this@PricingSlidersHolder.context, R.color.subfloorColor),
                        ContextCompat.getColor(this@PricingSlidersHolder.context, R.color.floorColor),
                    ),
                )

                backgroundTintList = colorStateList
                setTextColor(ContextCompat.getColor(this@PricingSlidersHolder.context, R.color.primaryTextColor))
                strokeColor = ColorStateList.valueOf(ContextCompat.getColor(this@PricingSlidersHolder.context, R.color.subfloorColor))


                // The index is the view id, so checking the third button gives checkedId 2 and
                // selects data.values[2].
                this.id = index
                this.text = priceUiModel.label
                // Each button has weight 1, so any spare row width is shared equally among the
                // buttons.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                )
            }
            button.setPadding(0, 0, 0, 0)
            toggleGroup.addView(button)
        }
        val firstButtonId = toggleGroup.getChildAt(0).id
        // The first button is checked before the listener is added, so this initial selection does
        // not reach the callback.
        toggleGroup.check(firstButtonId)

        itemView.findViewById<TextView>(R.id.pricingSliders_title).text = data.title
        toggleGroup.visible()
        toggleGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                data.values[checkedId]
                val displayValue = AxisValue(data.axisId, data.values[checkedId].value)
                onPricingSliderIndexSelected(displayValue)
            }
        }



    }


}
