/*
 * Lays out one month as a fixed 42-cell grid of day views for a RecyclerView, with blank filler
 * cells before and after the month's days. The filler offset comes from the weekday of `month` and
 * the locale's first day of the week. getItemViewType picks a DayStyle for each cell: a caller
 * override first, otherwise past or closed days are Disabled and the rest Normal. That style's
 * ordinal is the view type. onCreateViewHolder builds a holder class from it, and onBindViewHolder
 * sets the date and applies the matching highlight shape and colors.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.textColorPrimaryInverse
import com.mivatia.shared.util.textColorSecondary
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

class CalendarDayAdapter(val onDayClicked: ((date: LocalDate) -> Unit)? = null,
                         val overrideDayStyle: (date: LocalDate) -> DayStyle? = { null },
                         val isOperationsOpenOnDay: (date: LocalDate) -> Boolean = {true }
) : RecyclerView.Adapter<CalendarDayAdapter.DayViewHolder>() {
    // Read once, on first use, and then kept for the adapter's lifetime, so the past-day cutoff
    // does not move if the adapter outlives the day it was first read.
    private val today by lazy { LocalDate.now() }

    // Ordinals double as RecyclerView view types, so reordering entries changes which holder class
    // and binding each cell gets.
    enum class DayStyle {
        Filler,

        Disabled,
        Normal,

        HighlightedPrimary,
        HighlightedPrimaryRangeStart,
        HighlightedPrimaryRange,
        HighlightedPrimaryRangeEnd,
        HighlightedDeemphasizedRangeStart,
        HighlightedDeemphasizedRange,
        HighlightedDeemphasizedRangeEnd,
        HighlightedDeemphasized,
    }

    // Grid cell 0 after the fillers shows `month` itself and each later cell adds one day, so the
    // labels start from whatever day this holds. Setting it rebinds the whole grid.
    var month: LocalDate = today
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Returns the number of empty views we should add to the start of the month so the first day
     * of the month lines up with the correct column. */
    private val firstDayOfMonthWeekday: Int
        get() {
            // Example: a month starting on Wednesday gives dayIndex 3. With a Monday-first locale
            // (1) that is 3 - 1 = 2 filler cells. A Sunday start (0) gives -1, wrapped to 6.
            val dayOfWeek = month.dayOfWeek

            // Day indexes where SUNDAY = 0 and SATURDAY = 6
            val dayIndex = when(dayOfWeek) {
                DateTimeConstants.MONDAY -> 1
                DateTimeConstants.TUESDAY -> 2
                DateTimeConstants.WEDNESDAY -> 3
                DateTimeConstants.THURSDAY -> 4
                DateTimeConstants.FRIDAY -> 5
                DateTimeConstants.SATURDAY -> 6
                DateTimeConstants.SUNDAY -> 0
                else -> 0
            }

            val calendar = Calendar.getInstance(Locale.getDefault())
            val firstDayOfWeek = when(calendar.firstDayOfWeek){
                Calendar.MONDAY -> 1
                Calendar.TUESDAY -> 2
                Calendar.WEDNESDAY -> 3
                Calendar.THURSDAY -> 4
                Calendar.FRIDAY -> 5
                Calendar.SATURDAY -> 6
                Calendar.SUNDAY -> 0
                else -> 0 // Default case, this should never happen
            }

            // Result is always in 0..6 because both indexes are in 0..6 and a negative difference
            // gets 7 added.
            var emptyStartViews = dayIndex - firstDayOfWeek

            if(emptyStartViews < 0) emptyStartViews += 7

            return emptyStartViews
        }

    // The weekday offset is recomputed on each call, including once per bind.
    override fun getItemViewType(position: Int): Int{
        val day = position - firstDayOfMonthWeekday

        // Upper bound is the length of `month`'s month. With 2 fillers and 30 days, positions
        // 2..31 are days and 32..41 are Filler.
        if (day >= 0 && day < month.dayOfMonth().maximumValue) {
            val date = month.plusDays(day)

            // Provide Explicit style, or handle Default styles
            return (overrideDayStyle(date) ?: if (date.isBefore(today))
                DayStyle.Disabled
            else
                if (isOperationsOpenOnDay(date))
                    DayStyle.Normal
                else
                    DayStyle.Disabled
                ).ordinal
        }

        return DayStyle.Filler.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        // Only Disabled and Filler get their own holder classes. Every other style, and any
        // unknown ordinal, uses the base DayViewHolder.
        return when (DayStyle.values().getOrNull(viewType)) {
            DayStyle.Disabled -> DisabledViewHolder(parent)
            DayStyle.Filler -> FillerViewHolder(parent)
            else -> DayViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // Leading fillers are never bound and keep no date. Trailing fillers still pass through
        // and get a date and a cleared click listener.
        if (position < firstDayOfMonthWeekday) return

        // Lazy so theme colors are only resolved when a highlighted branch actually uses them.
        val primaryActionColor by lazy { holder.itemView.context.colorPrimary }
        val deemphasized by lazy { holder.itemView.context.deemphasizedColor }
        val deemphasizedTextColor by lazy { holder.itemView.context.textColorPrimaryInverse }

        val day = month.plusDays(position - firstDayOfMonthWeekday)

        // The `day` setter also refreshes the label and reinstalls or clears the click listener on
        // every bind.
        holder.day = day

        when (DayStyle.values().getOrNull(getItemViewType(position))) {
            // Resets any background and text color left on the view before applying the plain
            // look.
            DayStyle.Normal -> holder.makeNothing()
            // The disabled look is applied once in DisabledViewHolder's init, so binding leaves it
            // untouched.
            DayStyle.Disabled -> {
                /* Nothing to do. This style is permanently "off" */
            }

            DayStyle.HighlightedPrimary -> holder.makeDot(primaryActionColor)
            DayStyle.HighlightedPrimaryRangeStart -> holder.makeStartSquare(primaryActionColor)
            DayStyle.HighlightedPrimaryRange -> holder.makeSquare(primaryActionColor)
            DayStyle.HighlightedPrimaryRangeEnd -> holder.makeEndSquare(primaryActionColor)
            DayStyle.HighlightedDeemphasizedRangeStart -> holder.makeStartSquare(deemphasized, deemphasizedTextColor)
            DayStyle.HighlightedDeemphasizedRange -> holder.makeSquare(deemphasized, deemphasizedTextColor)
            DayStyle.HighlightedDeemphasizedRangeEnd -> holder.makeEndSquare(deemphasized, deemphasizedTextColor)
            DayStyle.HighlightedDeemphasized -> holder.makeDot(deemphasized, deemphasizedTextColor)


            DayStyle.Filler -> {
                /* Filler views are hidden, nothing to do */
            }

            else -> {}
        }
    }

    // The grid has 42 cells. A month needs at most 6 filler cells plus 31 days, which is 37.
    override fun getItemCount()= 7 * 6 // 7 columns times 6 rows, enough for any month on the calendar.

    // The layout is inflated once per holder, and all styling goes through the root
    // ConstraintLayout and the day TextView.
    open inner class DayViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.context.layouts[R.layout.calendar_day](parent)) {
        private val today by lazy { LocalDate.now() }

        /**
         * Each drawable is loaded at most once per holder and shared by later binds of that
         * holder.
         */
        private val dotHighlight: Drawable? by lazy { itemView.context.drawables.get(R.drawable.dot) }
        private val squareHighlight: Drawable? by lazy { itemView.context.drawables.get(R.drawable.square) }
        private val squareLeftEndHighlight: Drawable? by lazy { itemView.context.drawables.get(R.drawable.square_left_end) }
        private val squareRightEndHighlight: Drawable? by lazy { itemView.context.drawables.get(R.drawable.square_right_end) }

        var day: LocalDate = today
            set(value) {
                field = value

                // The Joda pattern "d" prints the day of the month without padding, such as 7 or
                // 23.
                itemView.findViewById<TextView>(R.id.calendarDay_day).text = value.toString("d")

                if(onDayClicked != null)
                    // Dispatches to the open setClickListener, which the Disabled and Filler
                    // subclasses replace with clearing.
                    setClickListener(onDayClicked)
                else
                    itemView.findViewById<TextView>(R.id.calendarDay_day).setOnClickListener(null)
            }

        /**
         * The color tints whichever highlight drawable is currently the root background.
         */
        private fun setColor(@ColorInt color: Int, @ColorInt textColor: Int? = null) {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).backgroundTintList =
                ColorStateList.valueOf(color)

            itemView.findViewById<TextView>(R.id.calendarDay_day).setTextColor(
                textColor ?: if (ColorUtils.calculateLuminance(color) < 0.5)
                    itemView.context.textColorPrimaryInverse
                else
                    itemView.context.textColorPrimary
            )
        }

        open fun setClickListener(onDayClicked: (date: LocalDate) -> Unit) {
            // The lambda reads `day` when the tap happens, so it reports the date bound at that
            // moment, not the one captured when the listener was set.
            itemView.findViewById<TextView>(R.id.calendarDay_day).onClick(true) { onDayClicked(day) }
        }

        internal fun clearClickListener() {
            itemView.findViewById<TextView>(R.id.calendarDay_day).setOnClickListener(null)
        }

        /**
         * The four make* methods differ only in the background drawable: dot, square, left-end
         * square or right-end square. A null textColor lets setColor choose by luminance.
         */
        fun makeDot(@ColorInt color: Int, @ColorInt textColor: Int? = null) {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).background = dotHighlight

            setColor(color, textColor)
        }

        fun makeSquare(@ColorInt color: Int, @ColorInt textColor: Int? = null) {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).background = squareHighlight

            setColor(color, textColor)
        }

        fun makeStartSquare(@ColorInt color: Int, @ColorInt textColor: Int? = null) {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).background = squareLeftEndHighlight

            setColor(color, textColor)
        }

        fun makeEndSquare(@ColorInt color: Int, @ColorInt textColor: Int? = null) {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).background = squareRightEndHighlight

            setColor(color, textColor)

        }


        /**
         * Clears the background shape entirely rather than tinting it.
         */
        fun makeNothing() {
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).background = null

            itemView.findViewById<TextView>(R.id.calendarDay_day).setTextColor(
                itemView.context.textColorPrimary
            )
        }
    }

    inner class DisabledViewHolder(parent: ViewGroup) : DayViewHolder(parent) {
        init {
            // Set only at creation. Disabled cells are never restyled in onBindViewHolder.
            itemView.findViewById<TextView>(R.id.calendarDay_day).isEnabled = false
            itemView.findViewById<TextView>(R.id.calendarDay_day)
                .setTextColor(itemView.context.textColorSecondary)
        }

        override fun setClickListener(onDayClicked: (date: LocalDate) -> Unit) = clearClickListener()
    }

    inner class FillerViewHolder(parent: ViewGroup) : DayViewHolder(parent) {
        init {
            // Hides the root view so the cell only holds grid space for column alignment.
            itemView.findViewById<ConstraintLayout>(R.id.calendarDay_root).gone()
        }

        override fun setClickListener(onDayClicked: (date: LocalDate) -> Unit) = clearClickListener()
    }
}
