/*
 * Pairs a required opening time with a required closing time for a single day.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class HoursOfOperationDay (
    val open: HoursOfOperationTime,
    val close: HoursOfOperationTime
) : Serializable
