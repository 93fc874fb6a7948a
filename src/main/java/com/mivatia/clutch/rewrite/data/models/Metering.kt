/*
 * Serializable snapshot of distance driven against a cap, for a cycle ending at cycleEndMs.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable
import org.joda.time.DateTime

/**
 * Every field is non-null with no default, so all six must be supplied.
 */
data class Metering(
    val distanceUnitCap: Int,
    val distanceUnitsDriven: Int,
    val isMetric: Boolean,
    val meteringSummary: String,
    val fractionUsed: Double,
    val cycleEndMs: DateTime
) : Serializable
