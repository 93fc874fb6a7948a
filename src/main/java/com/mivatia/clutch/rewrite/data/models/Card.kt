/*
 * Open, serializable card model whose display and link fields subclasses may override; every field
 * defaults to null.
 */
package com.mivatia.clutch.rewrite.data.models

import com.mivatia.clutch.rewrite.ui.card.CardName

import java.io.Serializable

open class Card(
        open val title: String? = null,
        open val textDetail: String? = null,
        open val callToAction: String? = null,
        open val label: String? = null,
        open val linkId: String? = null,
        open val linkType: String? = null,
        open val name: CardName? = null,
        open val imageUrl: String? = null,
        val carouselItems: List<CarouselItem>? = null
) : Serializable
