/*
 * Returns the given value when the receiver is true, otherwise null.
 */
package com.mivatia.common.domain

@Deprecated(message = "")
fun <T> Boolean.ifElse(o: T): T? = if (!this) null else o
