/*
 * Weekly opening hours, with one optional entry per weekday.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

/**
 * Each day is nullable, so a week can leave out any day's hours.
 */
data class HoursOfOperation (
    val mon: HoursOfOperationDay?,
    val tue: HoursOfOperationDay?,
    val wed: HoursOfOperationDay?,
    val thur: HoursOfOperationDay?,
    val fri: HoursOfOperationDay?,
    val sat: HoursOfOperationDay?,
    val sun: HoursOfOperationDay?
) : Serializable
