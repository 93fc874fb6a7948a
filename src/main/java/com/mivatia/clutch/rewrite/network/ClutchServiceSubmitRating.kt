/*
 * Passes a booking's id and rating straight to clutchServiceApi.submitRating and returns its
 * result.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.BookingRating

internal suspend fun ClutchService.submitRating(bookingId: String, rating: BookingRating) =
    clutchServiceApi.submitRating(bookingId, rating)
