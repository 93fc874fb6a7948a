/*
 * Serializable booking template: the id is required, while name, bullets, image and edit flag may
 * be null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class BookingTemplate(
        val id: String,
        val name: String?,
        val bullets: List<String>? = emptyList(),
        val imageUrl: String?,
        val canEdit: Boolean?
) : Serializable
