/*
 * Requests a new code for a phone number by wrapping the raw string in a CodeGeneratedRequest for
 * the receiver's call.
 */
package com.mivatia.clutch.rewrite.network

import com.mivatia.clutch.rewrite.data.models.CodeGeneratedRequest

suspend fun ClutchServiceApiInterface.generateNewCodeToPhoneNumber(phoneNumber: String) =
    generateNewCodeToPhoneNumber(CodeGeneratedRequest(phoneNumber))
