/*
 * Builds and returns a JSONObject from a DSL block using a fresh JsonObjectBuilder.
 */
package com.mivatia.common.utilities

fun json(build: JsonObjectBuilder.() -> Unit) = JsonObjectBuilder().json(build)
