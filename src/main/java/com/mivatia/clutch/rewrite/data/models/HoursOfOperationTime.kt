/*
 * A clock time as separate hour and minute integers; nothing here bounds their range.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class HoursOfOperationTime (
    val hours: Int,
    val minutes: Int
) : Serializable
