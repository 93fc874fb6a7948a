/*
 * Sends the email, untrimmed, as a single "email" pair to the interface's member overload.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchServiceApiInterface.requestPasswordReset(email: String?) = this
    .requestPasswordReset("email" to email)
