/*
 * Serializable value carrying a driver id, which cannot be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OnLoggedInUserInfo(
    val driverId: String
) : Serializable
