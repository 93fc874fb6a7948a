/*
 * Reads a JSON string as the enum constant whose toString() equals the string with all of its
 * spaces removed.
 */
package com.mivatia.clutch.rewrite.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

// Reads an enum constant written with spaces, e.g. "In Progress" -> "InProgress".
internal class SpacedEnumDeserializer<T>(private val typeToken: TypeToken<*>) :
    JsonDeserializer<T?> {
    /**
     * A payload with no string form makes asString throw, and runCatching turns that into null. A
     * string that matches no constant also gives null, so an unknown value deserializes to null
     * instead of failing.
     */
    override fun deserialize(
        payload: JsonElement,
        declaringType: Type,
        deserializerContext: JsonDeserializationContext
    ): T? = payload.runCatching { asString.replace(" ", "") }.getOrNull().let { strippedString ->
        typeToken.rawType.enumConstants?.find { it.toString() == strippedString } as? T
    }
}
