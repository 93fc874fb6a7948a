/*
 * Serializable value holding an optional address id and a booking window start and end as Joda
 * DateTime values.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable
import org.joda.time.DateTime

data class CheckAddressAvailability (val addressId: String?,
                                     val bookingWindowStartMs : DateTime,
                                     val bookingWindowEndMs: DateTime) : Serializable
