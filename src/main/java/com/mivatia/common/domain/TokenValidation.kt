/*
 * Holds a user id with a token and its expiry, both kept as text.
 */
package com.mivatia.common.domain

data class TokenValidation(
    val userId: String,
    val token: String,
    val expires: String
)
