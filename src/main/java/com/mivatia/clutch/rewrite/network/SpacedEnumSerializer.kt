package com.mivatia.clutch.rewrite.network

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// Writes an enum constant with a space before each upper case letter, e.g. "InProgress" -> "In Progress".
internal class SpacedEnumSerializer<T : Enum<*>> : JsonSerializer<T> {
    /**
     * toString() is used, not name. The space added before a leading capital is trimmed. Each
     * capital in a run gets its own space, so "ABc" becomes "A Bc".
     */
    override fun serialize(
        enumInstance: T,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonElement = enumInstance.toString().fold("") { string, char ->
        string + if (char.isUpperCase()) " $char" else char
    }.trim().let { JsonPrimitive(it) }
}
