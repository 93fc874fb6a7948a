@file:JvmName("GsonUtilKt")

package com.mivatia.shared.util

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.internal.bind.TreeTypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Add spaces between camel-cased enum constants.
 *
 * So an enum representing strings "FooBar", "BazQux" serializes to "Foo Bar", "Baz Qux" and vise
 * versa for deserialization. Basically for adding space in enum names which have upper case characters.
 */
inline fun <reified T : Enum<T>> getSpacedEnumAdapter(): TreeTypeAdapter<T> {
    val typeToken = TypeToken.get(T::class.java)
    return TreeTypeAdapter(object : JsonSerializer<T> {
        // A space goes before every uppercase letter, then the ends are trimmed: "FooBar" becomes
        // "Foo Bar", "ABC" becomes "A B C".
        override fun serialize(e: T, type: Type, context: JsonSerializationContext): JsonElement = JsonPrimitive(e.toString().fold("") { acc, c ->
            acc + if (c.isUpperCase()) { " $c" } else { "$c" }
        }.trim())
    }, object : JsonDeserializer<T> {
        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? {
            // All spaces are stripped, so "Foo Bar" and "FooBar" both match. Non-string JSON gives
            // null.
            val rawValue = runCatching { json.asString.replace(" ", "") }.getOrNull()
            // Unknown values map to null.
            return typeToken.rawType.enumConstants?.firstOrNull { it.toString() == rawValue } as? T
        }
    }, Gson(), typeToken, null)
}
