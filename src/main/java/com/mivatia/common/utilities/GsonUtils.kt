/*
 * Wraps one Gson instance, built once per GsonUtils with null serialization and any supplied type
 * adapters, and routes JSON reading, writing and object cloning through it.
 */
package com.mivatia.common.utilities

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.io.Reader
import java.lang.reflect.Type
import java.util.ArrayList

class GsonUtils(customGsonAdapters : ArrayList<Pair<Type,Any>>? = null) {

    private val gInstance : com.google.gson.Gson = with(GsonBuilder()) {
        serializeNulls()
        if (customGsonAdapters != null) {
            customGsonAdapters.forEach {  registerTypeAdapter(it.first, it.second)}
        }
        create()
    }

    fun <T> fromJson(json: String?, typeClass: Type): T? {
        return gInstance.fromJson(json, typeClass)
    }

    fun <T> fromJson(value: JsonElement, typeClass: Type): T? {
        return gInstance.fromJson(value, typeClass)
    }

    fun <T> fromJson(value: Reader, typeClass: Type): T? {
        return gInstance.fromJson(value, typeClass)
    }

    fun <T> fromJson(value: LinkedTreeMap<*, *>, typeClass: Type): Any? {
        // A generic map is turned back into JSON text so Gson can rebind it to the requested type.
        val stringing = gInstance.toJson(value)
        return gInstance.fromJson<Any>(stringing, typeClass)
    }

    fun toJson(any: Any?): String? {
        return gInstance.toJson(any)
    }

    fun gson(): Gson {
        return gInstance
    }

    fun cloneObject(toClone: Any): Any? {
        val str = gInstance.toJson(toClone)
        // Deep copy by JSON round trip on the runtime class; only fields Gson serializes survive.
        return gInstance.fromJson(str, toClone::class.java)
    }

}
