/*
 * Holds a nullable phone number and password as a Serializable pair.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class LogInCredentials(val phoneNumber: String?, val password: String?) : Serializable
