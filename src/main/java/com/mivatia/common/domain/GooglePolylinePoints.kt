package com.mivatia.common.domain

import java.io.Serializable

/**
 * The default gives a no-arg constructor, and point stays null when absent.
 */
data class GooglePolylinePoints(var point: String? = null): Serializable
