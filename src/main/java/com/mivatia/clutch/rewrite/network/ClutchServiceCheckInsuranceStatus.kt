/*
 * Checks insurance status for a time range, passing both timestamps as JSON strings from
 * memberAppGSON.
 */
package com.mivatia.clutch.rewrite.network

import org.joda.time.DateTime

internal suspend fun ClutchServiceApiInterface.checkInsuranceStatus(startTimeStamp: DateTime?, endTimeStamp: DateTime?) =
    checkInsuranceStatus(memberAppGSON.toJson(startTimeStamp), memberAppGSON.toJson(endTimeStamp))
