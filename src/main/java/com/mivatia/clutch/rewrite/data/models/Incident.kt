/*
 * Describes a vehicle damage incident with its time, notes, classification and images.
 */
package com.mivatia.clutch.rewrite.data.models

import org.joda.time.DateTime
import java.io.Serializable

/**
 * timeOccurredMs and memberNotes have no defaults, so every instance must be given both.
 */
data class Incident(
    val id: String? = null,
    val vehicleId: String? = null,
    val timeOccurredMs: DateTime,
    val severity: Int? = null,
    val memberNotes: String,
    val damageType: String? = null,
    val damageCategory: String? = null,
    val images: List<IncidentImage>? = null
) : Serializable
