/*
 * Builds one shared Gson instance. It writes Date and the Joda date types as epoch milliseconds in
 * UTC and reads them back the same way. It also turns key/value pairs into JSON objects. Null
 * fields are written out rather than dropped.
 */
package com.mivatia.shared.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

object GsonUtil {
    /**
     * The instance is built on first access and then reused by every caller.
     */
    val GSON: Gson by lazy {
        GsonBuilder().apply {
            // Flatten Pairs into a JSON object.
            registerTypeAdapter(Pair::class.java, JsonSerializer<Pair<*, *>> { src, _, context ->
                JsonObject().apply { src?.let { (it.first as String?)?.let { add(it, context?.serialize(src.second)) } } }
            })

            // Flatten Array of Pairs into a single JSON object.
            registerTypeHierarchyAdapter(object : TypeToken<Array<Pair<String, Any>>>() {}.rawType, JsonSerializer<Array<Pair<String, Any>>> { items, _, context ->
                JsonObject().apply {
                    // Pair("a", 1) and Pair("b", 2) become {"a":1,"b":2}. A repeated key keeps the
                    // last value. A null or empty array is written as JSON null instead of {}.
                    items?.forEach {
                        add(it.first, context?.serialize(it.second))
                    }
                }.let { if (items.isNullOrEmpty()) null else it }
            })

            // Serialize DateTime object to milliseconds.
            registerTypeAdapter(Date::class.java, JsonSerializer<Date> { src, _, context ->
                context.serialize(src.time)
            })
            // Millis do not depend on the zone, so converting to UTC leaves the stored instant
            // unchanged.
            registerTypeAdapter(DateTime::class.java, JsonSerializer<DateTime> { src, _, context ->
                context.serialize(src.withZone(DateTimeZone.UTC).millis)
            })
            // A day is written as its midnight in UTC, so 1970-01-02 becomes 86400000.
            registerTypeAdapter(LocalDate::class.java, JsonSerializer<LocalDate> { src, _, context ->
                context.serialize(src.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
            })
            registerTypeAdapter(LocalDateTime::class.java, JsonSerializer<LocalDateTime> { src, _, context ->
                context.serialize(src.toDateTime(DateTimeZone.UTC).millis)
            })
            // Deserialize from milliseconds.
            registerTypeAdapter(Date::class.java, JsonDeserializer<Date> { json, _, _ ->
                Date(json.asLong)
            })
            // Reading in UTC mirrors the writers above, so a LocalDate written as midnight UTC
            // comes back as the same day in any device zone.
            registerTypeAdapter(DateTime::class.java, JsonDeserializer<DateTime> { json, _, _ ->
                DateTime(json.asLong, DateTimeZone.UTC)
            })
            registerTypeAdapter(LocalDate::class.java, JsonDeserializer<LocalDate> { json, _, _ ->
                LocalDate(json.asLong, DateTimeZone.UTC)
            })
            registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer<LocalDateTime> { json, _, _ ->
                LocalDateTime(json.asLong, DateTimeZone.UTC)
            })
            // Without this, fields holding null would be left out of the JSON.
            serializeNulls()
        }.create()
    }
}
