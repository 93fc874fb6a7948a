/*
 * One value of an axis, plus a label and left and right detail strings, all nullable.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OdrDetailsAxisValue(
    val value: String?,
    val label: String?,
    val leftDetail: String?,
    val rightDetail: String?
) : Serializable
