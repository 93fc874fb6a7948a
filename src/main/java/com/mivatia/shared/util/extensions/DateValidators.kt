package com.mivatia.shared.util.extensions

import com.google.android.material.datepicker.CalendarConstraints
import kotlinx.android.parcel.Parcelize
import org.joda.time.LocalDate

/**
 * Builds date validators for the Material date picker that accept days between optional inclusive
 * bounds. LocalDate overloads convert to UTC-midnight milliseconds and delegate to the Long
 * versions.
 */
object DateValidators {

    /**
     * Parcelize lets the validator travel inside CalendarConstraints when picker state is saved.
     */
    @Parcelize
    class DateValidator(
            private val minDate: Long? = null,
            private val maxDate: Long? = null
    ) : CalendarConstraints.DateValidator {

        override fun isValid(date: Long): Boolean {
            // Both ends are inclusive; a null bound falls back to Long.MIN_VALUE or
            // Long.MAX_VALUE, so it does not restrict.
            return  minDate.orElse(Long.MIN_VALUE) <= date
                    &&  maxDate.orElse(Long.MAX_VALUE) >= date
        }

    }

    fun afterDate(minDate: Long? = null): DateValidator {
        return DateValidator(minDate)
    }
    fun beforeDate(maxDate: Long? = null): DateValidator {
        return DateValidator(maxDate = maxDate)
    }
    fun betweenDates(minDate: Long? = null, maxDate: Long? = null): DateValidator {
        return DateValidator(minDate, maxDate)
    }

    fun afterDate(minDate: LocalDate? = null): DateValidator {
        return afterDate(minDate.getMillis())
    }
    fun beforeDate(maxDate: LocalDate? = null): DateValidator {
        return beforeDate(maxDate.getMillis())
    }
    fun betweenDates(minDate: LocalDate? = null, maxDate: LocalDate? = null): DateValidator {
        return betweenDates(minDate.getMillis(), maxDate.getMillis())
    }
}
