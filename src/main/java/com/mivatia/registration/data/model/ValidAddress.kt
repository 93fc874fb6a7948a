/*
 * Result holder saying only whether an address lies in the service area.
 */
package com.mivatia.registration.data.model

data class ValidAddress(
    val inServiceArea: Boolean
)
