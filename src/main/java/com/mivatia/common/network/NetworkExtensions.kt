package com.mivatia.common.network

import org.json.JSONObject

/**
 * For duplicate keys, the last pair's value wins.
 */
fun List<Pair<String, String>>.toJson() = JSONObject(toMap())

// Puts the first param in place of "{id}" and appends the next one to a path ending in "/";
// returns the path and how many params were used.
fun String.withId(params: Array<out String?>): Pair<String, Int> = params.getOrNull(0)?.takeIf {
    it.isNotEmpty()
}?.let { id ->
    var path = this
    var count = 0

    if (path.contains("{id}")) {
        path = path.replace("{id}", id)
        count++
    }

    // With no "{id}" in the path, count stays 0, so the id itself is the value appended here.
    params.getOrNull(count)?.takeIf {
        it.isNotEmpty()
    }?.also { param ->
        if (path.endsWith("/")) {
            path += id.startsWith("/").takeIf {
                it
            }?.let {
                param.substring(1)
            } ?: param
            count++
        }
    }

    path to count
} ?: (this to 0)
