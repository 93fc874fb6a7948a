/*
 * Lazily builds one shared Gson that copies GsonUtil.GSON's settings, writes null fields instead
 * of dropping them, turns a Pair into a one-key object and turns a Date into a number; the base
 * Gson is left unchanged.
 */
package com.mivatia.registration.network

import com.mivatia.shared.util.GsonUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date
import kotlin.Pair

class GSONBuilder {
    companion object {
        val GSON: Gson by lazy {
            val gsonBuilder = GsonUtil.GSON.newBuilder()
            gsonBuilder.serializeNulls()
            gsonBuilder.registerTypeAdapter(Pair::class.java, object : JsonSerializer<Pair<String?, Any?>?> {
                override fun serialize(
                    src: Pair<String?, Any?>?,
                    typeOfSrc: Type?,
                    context: JsonSerializationContext?
                ): JsonElement {
                    val jsonObj = JsonObject()
                    if (src != null) {
                        // A null Pair or a null first gives {}; otherwise first becomes the key,
                        // so Pair("a", 5) gives {"a":5} and Pair("a", null) gives {"a":null}.
                        src.first?.let { jsonObj.add(it, context?.serialize(src.second)) }
                    }
                    return jsonObj
                }
            })
            // Dates are written as epoch seconds
            gsonBuilder.registerTypeAdapter(Date::class.java, object : JsonSerializer<Date> {
                override fun serialize(
                    src: Date,
                    typeOfSrc: Type?,
                    context: JsonSerializationContext?
                ): JsonElement {
                    // Integer division truncates, so 1999 ms becomes 1.
                    return JsonPrimitive(src.time / 1000)
                }
            })
            gsonBuilder.create()
        }
    }
}
