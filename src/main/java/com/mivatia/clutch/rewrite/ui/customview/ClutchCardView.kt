/*
 * A Material card that inflates a fixed card layout into itself and exposes its label, title,
 * text, call-to-action button, dividers, end image and an extra content slot as properties. Nearly
 * every property reads and writes the child views directly through findViewById, so the views hold
 * the state; only endImageUrl keeps a backing field. The constructor sets margins, inflates the
 * layout and then calls reset, which hides the views and clears the click action. Callers then set
 * the parts they need. A button click runs the supplied suspend action on UI while a separate job
 * shows a progress bar.
 */
package com.mivatia.clutch.rewrite.ui.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.widget.TextViewCompat
import com.mivatia.clutch.R
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.textColorPrimaryInverse
import com.mivatia.shared.util.extensions.InflatedView
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class ClutchCardView constructor(context: Context, sideMargin: Int = 16) : MaterialCardView(context) {
    /**
     * These are the views that reset hides; the below-card divider, end image frame, extra content
     * frame and progress bar are not in the list, so reset leaves their visibility unchanged.
     */
    private inline val allViews: List<View> get() = textViews + findViewById<TextView>(R.id.clutchCard_labelRight) + findViewById<View>(R.id.clutchCard_aboveCallToActionDivider)
    private inline val textViews: List<TextView> get() = listOf(
        findViewById<TextView>(R.id.clutchCard_label),
        findViewById<TextView>(R.id.clutchCard_title),
        findViewById<TextView>(R.id.clutchCard_text),
        findViewById<MaterialButton>(R.id.clutchCard_callToAction)
    )
    /**
     * The getter reads the TextView's current text rather than a stored value, so after reset
     * hides the view it still returns whatever text was last set.
     */
    var label
        set(value) = findViewById<TextView>(R.id.clutchCard_label).setTextOrGone(value)
        get() = findViewById<TextView>(R.id.clutchCard_label).text?.toString()
    var labelRight
        set(value) = findViewById<TextView>(R.id.clutchCard_labelRight).setTextOrGone(value)
        get() = findViewById<TextView>(R.id.clutchCard_labelRight).text?.toString()
    var title
        set(value) = findViewById<TextView>(R.id.clutchCard_title).setTextOrGone(value)
        get() = findViewById<TextView>(R.id.clutchCard_title).text?.toString()
    var text
        set(value) = findViewById<TextView>(R.id.clutchCard_text).setTextOrGone(value)
        get() = findViewById<TextView>(R.id.clutchCard_text).text?.toString()
    var callToActionText
        set(value) = findViewById<MaterialButton>(R.id.clutchCard_callToAction).setTextOrGone(value)
        get() = findViewById<MaterialButton>(R.id.clutchCard_callToAction).text?.toString()
    /**
     * The getter is true only for VISIBLE, so a view made INVISIBLE elsewhere reads as false.
     */
    var callToActionDividerIsVisible
        inline set(value) { findViewById<View>(R.id.clutchCard_aboveCallToActionDivider).visibility = if (value) View.VISIBLE else View.GONE}
        inline get() = findViewById<View>(R.id.clutchCard_aboveCallToActionDivider).visibility == View.VISIBLE
    var cardDividerIsVisible
        inline set(value) { findViewById<View>(R.id.clutchCard_belowCardDivider).visibility = if (value) View.VISIBLE else View.GONE}
        inline get() = findViewById<View>(R.id.clutchCard_belowCardDivider).visibility == View.VISIBLE
    var endImageUrl: String? = null
        set(value) {
            field = value
            // loadRemoteImage is called with the value as given, null included; the frame's
            // visibility then follows isNotNullOrEmpty on the same value.
            findViewById<ImageView>(R.id.clutchCard_endImage).loadRemoteImage(value)
            findViewById<FrameLayout>(R.id.clutchCard_endImageFrame).visible (value.isNotNullOrEmpty())
        }
    // The progress bar is driven by a background job that is cancelled once the action has finished
    var callToAction: suspend (MaterialButton) -> Unit = {}
        set(value) { findViewById<MaterialButton>(R.id.clutchCard_callToAction).onClick {
            // This job runs on BKG, and suspendWithMinTime(100, UI) wraps showing the bar below
            // the card.
            val loadingIndicatorJob = GlobalScope.launch (BKG) { suspendWithMinTime(100, UI) { findViewById<LinearProgressIndicator>(R.id.clutchCard_belowCardProgressBar).visible() } }
            // The action runs on UI. The indicator job is cancelled and joined before the bar is
            // hidden, so the show step cannot run after the hide.
            GlobalScope.launch (UI) { value(this@onClick); loadingIndicatorJob.cancelAndJoin(); findViewById<LinearProgressIndicator>(R.id.clutchCard_belowCardProgressBar).gone() }
        } }
    @setparam:DrawableRes
    var callToActionIcon: Int?
        get() = null
        set(value) {
            // A value of 0 returns early, which is what reset passes; null is skipped by the let
            // below, and the getter always returns null.
            if (value == 0) return
            val colorStateList = ColorStateList.valueOf(context.colorPrimary)
            value?.let {
                findViewById<MaterialButton>(R.id.clutchCard_callToAction).also {
                    it.icon = context.drawables[value]
                    it.iconTint = colorStateList
                }
            }
        }

    init {
        // Start and end margins get the full pixel value and top and bottom get half: if toPx
        // gives 42, the margins are 42, 21, 42 and 21, and an odd value such as 43 halves to 21 by
        // integer division.
        context.toPx(sideMargin).let {
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = it
            layoutParams.topMargin = it / 2
            layoutParams.marginEnd = it
            layoutParams.bottomMargin = it / 2
            this.layoutParams = layoutParams
        }
        // The layout has to be added before reset runs, since reset finds its views by id inside
        // it.
        addView(context.layouts[R.layout.clutch_card_view](this))
        reset()
    }

    /**
     * The slot is made visible and emptied first, so it holds at most one inflated layout at a
     * time.
     */
    fun inflateCustomView(@LayoutRes layoutResID: Int) {
        findViewById<FrameLayout>(R.id.clutchCard_extraContent).visible()
        findViewById<FrameLayout>(R.id.clutchCard_extraContent).removeAllViews()
        findViewById<FrameLayout>(R.id.clutchCard_extraContent).addView(context.layouts[layoutResID](this))
    }

    fun reset() {
        allViews.forEach { it.gone() }
        callToActionIcon = 0
        callToAction = {}
    }

    /**
     * Both overloads give the right-hand label the same color as the card background.
     */
    override fun setCardBackgroundColor(color: Int) {
        super.setCardBackgroundColor(color)
        findViewById<TextView>(R.id.clutchCard_labelRight).setTextColor(color)
    }

    override fun setCardBackgroundColor(color: ColorStateList?) {
        super.setCardBackgroundColor(color)
        findViewById<TextView>(R.id.clutchCard_labelRight).setTextColor(color)
    }

    fun setTextColors(autoInvert: Boolean, vararg additionalViews: TextView) {
        // autoInvert chooses the inverse primary text color; the same list also colors the button
        // ripple.
        val textColorStateList = ColorStateList.valueOf(if (autoInvert) context.textColorPrimaryInverse else context.textColorPrimary)
        findViewById<MaterialButton>(R.id.clutchCard_callToAction).rippleColor = textColorStateList
        (this.textViews + additionalViews).toSet().forEach {
            it.setTextColor(textColorStateList)
            TextViewCompat.setCompoundDrawableTintList(it, textColorStateList) }
    }
}
