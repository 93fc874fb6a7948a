/*
 * A horizontally paging calendar built on RecyclerView, with date selection behaviour read from
 * XML attributes. Day clicks go through onDayClicked, which either keeps a pending start day in
 * firstSelectedDate or stores a finished range in dateRanges. The adapter's decideDateStyle reads
 * both of these to style each day, so every change to them ends with notifyDataSetChanged.
 * Listeners hear about a new pending start and about each range completed by a click. The click
 * handler is passed to the adapter only when both selectionType and selectionCount are other than
 * None.
 */
package com.mivatia.clutch.rewrite.ui.customview

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.bookings.CalendarAdapter
import com.mivatia.clutch.rewrite.ui.bookings.CalendarDayAdapter.DayStyle
import com.mivatia.shared.util.extensions.viewAttrs

import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsFirst

import org.joda.time.LocalDate

class ClutchCalendarView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    enum class SelectionCount { None, Single, Multiple }
    enum class SelectionType { None, Single, Range, Both }
    enum class SelectionStyle { Primary, Deemphasized }

    // The integer attribute is used as an index into the enum's values. A missing attribute reads
    // as -1 and falls back to the default, which is None here.
    internal val selectionCount = viewAttrs(attrs, R.styleable.ClutchCalendarView) {
        SelectionCount.None.let { default ->
            val index = getInt(R.styleable.ClutchCalendarView_selectionCount, -1)
            if (index >= 0) SelectionCount.values()[index] else default
        }
    }
    internal val selectionType = viewAttrs(attrs, R.styleable.ClutchCalendarView) {
        SelectionType.None.let { default ->
            val index = getInt(R.styleable.ClutchCalendarView_selectionType, -1)
            if (index >= 0) SelectionType.values()[index] else default
        }
    }
    private val selectionStyle = viewAttrs(attrs, R.styleable.ClutchCalendarView) {
        SelectionStyle.Primary.let { default ->
            val index = getInt(R.styleable.ClutchCalendarView_selectionStyle, -1)
            if (index >= 0) SelectionStyle.values()[index] else default
        }
    }

    // The setter notifies listeners only for non-null values, so clearing the pending start is
    // silent.
    var firstSelectedDate: LocalDate? = null
        private set(value) {
            field = value
            value?.let { nonNullLocalDate ->
                firstSelectedDateListeners.forEach { listener ->
                    listener.invoke(nonNullLocalDate)
                }
            }
        }
    private val firstSelectedDateListeners = mutableListOf<(LocalDate) -> Unit>()
    // Keeps ranges in insertion order. decideDateStyle styles a day by the first range that
    // contains it, so order decides which style wins where ranges overlap.
    internal val dateRanges: MutableMap<ClosedRange<LocalDate>, SelectionStyle> = LinkedHashMap()

    private val dateSelectionListeners = mutableListOf<(ClosedRange<LocalDate>) -> Unit>()
    // Replacing the predicate redraws every day so the new open or closed state shows.
    var isOperationsOpenOnDay: (LocalDate) -> Boolean = { true }
        set(value) {
            field = value
            calendarAdapter.notifyDataSetChanged()
        }
    // Trace in Range mode: clicking May 5 with nothing pending sorts to [null, May 5], so May 5
    // becomes the pending start. Clicking May 2 next sorts to [May 2, May 5] and adds May 2..May
    // 5.
    private val onDayClicked: (LocalDate) -> Unit by lazy {
        { day ->
            if (selectionCount != ClutchCalendarView.SelectionCount.Multiple && dateRanges.size > 0) dateRanges.clear()
            // Order the pending start and the clicked day; a missing start sorts first
            val (start, end) = listOf(firstSelectedDate, day).sortedWith(nullsFirst(naturalOrder<LocalDate>()))
            // Reset before the branches, so any branch that doesn't set it again leaves no pending
            // start.
            firstSelectedDate = null
            when {
                // Single ignores any pending start and always selects just the clicked day.
                selectionType == ClutchCalendarView.SelectionType.Single -> {
                    addSelectionInternal(day .. day)

                }
                // A null here means there was no pending start, so the clicked day becomes it.
                start == null || end == null -> firstSelectedDate = day
                // Clicking the pending day again keeps it pending in Range mode. In Both mode it
                // falls through and becomes a one-day range.
                selectionType == ClutchCalendarView.SelectionType.Range && start == end -> firstSelectedDate = start
                else -> {
                    addSelectionInternal(start .. end)
                }
            }
            calendarAdapter.notifyDataSetChanged()
        }
    }

    val selectedDates: List<ClosedRange<LocalDate>>
        get() = dateRanges.keys.toList()

    // Its initializer reads selectionType, selectionCount and selectionStyle, so those properties
    // must be declared above it.
    internal val calendarAdapter =
            CalendarAdapter(
                onDateClicked = if (selectionType != SelectionType.None && selectionCount != SelectionCount.None) onDayClicked else null,
                decideDateStyle = { day ->
                    when {
                        // Every day before tomorrow is disabled, and this check comes first, so it
                        // overrides selection styling.
                        day.isBefore(LocalDate.now().plusDays(1)) -> DayStyle.Disabled
                        // A day outside all ranges is highlighted only if it is the pending start.
                        !dateRanges.any { (dateRange, _) -> day in dateRange } -> when (day) {
                            firstSelectedDate -> DayStyle.HighlightedDeemphasized
                            else -> null
                        }

                        else -> {
                            val dateRangesForDay = dateRanges.filter { (dateRange, _) ->
                                day in dateRange
                            }

                            val firstDateRangeForDay = dateRangesForDay.toList().firstOrNull()
                            firstDateRangeForDay?.let { (dateRange, selectionStyle) ->
                                when (selectionStyle) {
                                    SelectionStyle.Primary -> when (day) {
                                        // A one-day range gets the plain highlighted style instead
                                        // of a range-start style.
                                        dateRange.start -> if (day == dateRange.endInclusive) DayStyle.HighlightedPrimary else DayStyle.HighlightedPrimaryRangeStart
                                        dateRange.endInclusive -> DayStyle.HighlightedPrimaryRangeEnd
                                        else -> if (day in dateRange) DayStyle.HighlightedPrimaryRange else null
                                    }
                                    SelectionStyle.Deemphasized -> when (day) {
                                        dateRange.start -> if (day == dateRange.endInclusive) DayStyle.HighlightedDeemphasized else DayStyle.HighlightedDeemphasizedRangeStart
                                        dateRange.endInclusive -> DayStyle.HighlightedDeemphasizedRangeEnd
                                        else -> if (day in dateRange) DayStyle.HighlightedDeemphasizedRange else null
                                    }
                                }
                            }
                        }
                    }
                },
                isOperationsOpenOnDay = { isOperationsOpenOnDay(it) }
            )

    init {
        clipToPadding = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Layout preview skips snapping and cache sizing.
        if (!isInEditMode) {
            setHasFixedSize(true)
            PagerSnapHelper().attachToRecyclerView(this)
            // The cache is sized to the adapter's item count, so scrolled-away pages stay cached
            // instead of being rebound.
            setItemViewCacheSize(calendarAdapter.itemCount)
        }
        adapter = calendarAdapter
    }

    fun addDateSelectionListener(listener: (ClosedRange<LocalDate>) -> Unit) {
        dateSelectionListeners.add(listener)
    }

    fun removeDateSelectionListener(listener: (ClosedRange<LocalDate>) -> Unit) {
        dateSelectionListeners.remove(listener)
    }

    fun addFirstSelectedDateListener(listener: (LocalDate) -> Unit) {
        firstSelectedDateListeners.add(listener)
    }

    fun removeFirstSelectedDateListener(listener: (LocalDate) -> Unit) {
        firstSelectedDateListeners.remove(listener)
    }

    // Date-selection listeners aren't told about cleared ranges.
    fun clearSelections() {
        dateRanges.clear()
        firstSelectedDate = null
        calendarAdapter.notifyDataSetChanged()
    }

    // Does nothing unless selectionType is Range. Otherwise it sets the pending start and fires
    // the first-selected-date listeners.
    fun addStartOfRange(startOfRange: LocalDate) {
        if (selectionType != SelectionType.Range) return
        firstSelectedDate = startOfRange
        calendarAdapter.notifyDataSetChanged()
    }

    // The click path stores the range with the view's configured style and informs date-selection
    // listeners.
    internal fun addSelectionInternal(dateRange: ClosedRange<LocalDate>) {
        dateRanges[dateRange] = selectionStyle
        dateSelectionListeners.forEach { it(dateRange) }
        calendarAdapter.notifyDataSetChanged()
    }

    // Unlike addSelectionInternal, this doesn't notify date-selection listeners. Writing to an
    // existing key replaces that range's style.
    fun addSelection(dateRange: ClosedRange<LocalDate>, selectionStyle: SelectionStyle = this.selectionStyle) {
        dateRanges[dateRange] = selectionStyle
        calendarAdapter.notifyDataSetChanged()
    }

    // Removes only a key equal to the given range. Overlapping or containing ranges stay.
    fun removeSelection(dateRange: ClosedRange<LocalDate>) {
        dateRanges.remove(dateRange)
        calendarAdapter.notifyDataSetChanged()
    }

}
