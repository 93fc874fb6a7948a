/*
 * One prediction term; getPlaceTerm matches its offset against a place type.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class GooglePlaceTerms(
    var offset: Int = 0,
    var value: String? = null): Serializable
