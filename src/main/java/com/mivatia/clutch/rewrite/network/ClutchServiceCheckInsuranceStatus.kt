package com.mivatia.clutch.rewrite.network

import org.joda.time.DateTime

/**
 * Timestamps are sent as memberAppGSON JSON text, so they follow its DateTime format.
 */
internal suspend fun ClutchService.checkInsuranceStatus(startTimeStamp: DateTime, endTimeStamp: DateTime): Any =
    clutchServiceApi.checkInsuranceStatus(memberAppGSON.toJson(startTimeStamp), memberAppGSON.toJson(endTimeStamp))
