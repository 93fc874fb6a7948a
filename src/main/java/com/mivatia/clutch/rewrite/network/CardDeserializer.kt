package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.Card
import com.mivatia.shared.util.GsonUtil
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/*
 * The API provides this card as {"<CardType>": {(<CardType> properties here)}}
 *
 * Unwrap it in here to make the resulting Card data structure more friendly
 */
internal object CardDeserializer : JsonDeserializer<Card> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Card? {
        val cardWrapper = json.asJsonObject
        // Only the first key is read and any others are ignored. An empty object makes first()
        // throw.
        val type = cardWrapper.keySet().first()
        val card = cardWrapper[type].asJsonObject

        val cardClass = when (type) {
            "CarouselCard" -> Card::class.java
            else -> Card::class.java
        }

        // Parses with the base GsonUtil.GSON so this deserializer is not re-entered for Card.
        return GsonUtil.GSON.fromJson(card, cardClass)
    }
}
