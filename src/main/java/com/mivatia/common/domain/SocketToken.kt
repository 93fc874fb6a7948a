/*
 * Wraps one token string in a serializable data holder compared by value.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class SocketToken(val token: String): Serializable
