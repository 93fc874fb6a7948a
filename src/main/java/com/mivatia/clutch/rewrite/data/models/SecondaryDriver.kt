/*
 * Holds an optional name and optional status for a secondary driver, both reassignable.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class SecondaryDriver(var name: String?,
                           var status: DriverStatus?) : Serializable
