package com.mivatia.common.domain

import java.io.Serializable

/**
 * Typed class to hold a response model from the Google Place Auto Complete API
 */
data class GooglePredictions(var predictions: List<GooglePrediction>? = null) : Serializable
