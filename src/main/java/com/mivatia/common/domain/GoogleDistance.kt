package com.mivatia.common.domain

import java.io.Serializable

/**
 * Distance model object
 */
data class GoogleDistance(
        var text: String? = null,
        var value: Int = 0) : Serializable
