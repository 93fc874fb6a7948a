/*
 * Collects key-value pairs from a DSL block into a JSONObject, keeping objects in progress on a
 * stack.
 */
package com.mivatia.common.utilities

import java.util.ArrayDeque
import java.util.Deque
import org.json.JSONObject

class JsonObjectBuilder {

    private val deque: Deque<JSONObject> = ArrayDeque()

    /**
     * Puts into the top object, so this must run inside json.
     */
    infix fun <T> String.To(value: T) {
        deque.peek().put(this, value)
    }

    fun json(build: JsonObjectBuilder.() -> Unit): JSONObject {
        deque.push(JSONObject())
        build()
        return deque.pop()
    }
}
