/*
 * Wraps a token string and its expiry; toString yields the raw string, isValid compares against
 * current time.
 */
package com.norrilin.acuantcommon.model

import java.util.Date

class NorrilinJwtToken(private val value: String, private val expiration: Date) {

    fun isValid() : Boolean {
        return System.currentTimeMillis() < expiration.time
    }

    override fun toString(): String {
        return value
    }
}
