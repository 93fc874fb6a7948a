/*
 * Inflates a ticker and optional label, then shows one unit (set once from a required XML
 * attribute) of the time left until countdownToDateTime. The constructor reads the attributes,
 * inflates the layout and starts a coroutine loop that recomputes the ticker text about once a
 * second. Because each tick reads countdownToDateTime afresh, a new target shows up on the next
 * tick. Detaching cancels job, and attaching again restarts the loop when that job was cancelled.
 */
package com.mivatia.clutch.rewrite.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.shared.ui.customview.MarqueeTextView
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.viewAttrs
import com.robinhood.ticker.TickerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime

class ClutchCountdownTicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewCoroutineScope {

    override var job: Job = Job()

    val tickerView: TickerView by lazy { findViewById<TickerView>(R.id.clutchCountdownTicker_ticker) }
    val labelView: TextView by lazy { findViewById<MarqueeTextView>(R.id.clutchCountdownTicker_label) }

    var countdownToDateTime: DateTime? = null
    val dateComponent: DateComponent = viewAttrs(attrs, R.styleable.ClutchCountdownTicker) {
        // Index 0: dateComponent attribute
        val rawValue = getInt(R.styleable.ClutchCountdownTicker_dateComponent, -1)
        // getInt returns the -1 default when the attribute is absent, so the view throws at
        // construction instead of picking a unit.
        require(rawValue >= 0) { "Missing `dateComponent` attribute." }

        // The attribute's integer is used as an ordinal, so it follows the declared order SECOND,
        // MINUTE, HOUR, DAY, WEEK.
        DateComponent.values()[rawValue]
    }
    val labelString: String? = viewAttrs(attrs, R.styleable.ClutchCountdownTicker) {
        // Index 1: label attribute
        getString(R.styleable.ClutchCountdownTicker_label)
    }

    init {
        // Inflation has to come before the label and ticker are first read, because their lazy
        // lookups search this view's children.
        addView(context.layouts[R.layout.clutch_countdown_ticker].invoke(this))
        labelView.setTextOrGone(labelString)

        if (dateComponent == DateComponent.SECOND) {
            // A linear curve makes the one-second roll move at a steady speed.
            tickerView.setAnimationInterpolator(LinearInterpolator())
        }

        startTicking()
    }

    private fun startTicking() = launch {
        while (true) {
            updateView()
            delay(1000) // Sync 1:1 with ticker duration to ensure tick each second
        }
    }

    private fun updateView() {
        val now = DateTime.now()
        val dateTime = countdownToDateTime
        // With no target, or a target already passed, the ticker shows 0.
        if (dateTime == null || now > dateTime) {
            tickerView.text = "0"
        } else {
            // Example: with 200,000 s left, this gives weeks 0, days 2, hours 7, minutes 33 and
            // seconds 20. Weeks is a total; every other unit is what remains inside the next
            // larger unit.
            val secondsLeft by lazy { (dateTime.millis - now.millis) / 1_000 }
            val minutesLeft by lazy { secondsLeft / 60 }
            val hoursLeft by lazy { minutesLeft / 60 }
            val daysLeft by lazy { hoursLeft / 24 }
            val weeksLeft by lazy { daysLeft / 7 }
            val weeks by lazy { weeksLeft }
            val days by lazy { daysLeft - (weeksLeft * 7) }
            val hours by lazy { hoursLeft - (daysLeft * 24) }
            val minutes by lazy { minutesLeft - (hoursLeft * 60) }
            val seconds by lazy { secondsLeft - (minutesLeft * 60) }
            val value = when (dateComponent) {
                DateComponent.SECOND -> seconds
                DateComponent.MINUTE -> minutes
                DateComponent.HOUR -> hours
                DateComponent.DAY -> days
                DateComponent.WEEK -> weeks
            }
            tickerView.text = "$value"
            if (dateComponent == DateComponent.SECOND) {
                // The roll to 0 is shortened to 350 ms. Otherwise the animation lasts 1,000 ms to
                // match the loop's delay.
                tickerView.setAnimationDuration(if (seconds == 0L) 350 else 1_000)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A detach cancelled the loop; the scope gives a new job for the restart.
        if (job.isCancelled) startTicking()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancelling ends the loop at its delay.
        job.cancel()
    }

    enum class DateComponent {
        SECOND, MINUTE, HOUR, DAY, WEEK
    }
}
