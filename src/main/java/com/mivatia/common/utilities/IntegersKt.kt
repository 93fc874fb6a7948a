/*
 * Reads an integer resource, using the receiver as its ID, through the injected Resources.
 */
package com.mivatia.common.utilities

fun Int.intRes(): Int {
    return resources.getInteger(this)
}
