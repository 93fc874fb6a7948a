/*
 * Serializable record of a user's password token and its expiry.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class PasswordTokenValidation(val userId: String,
                                   val token: String,
                                   val expires: String) : Serializable
