package com.mivatia.common.domain

import java.io.Serializable

/**
 * Duration model object
 */
data class GoogleDuration(
        var text: String? = null,
        var value: Int = 0) : Serializable
