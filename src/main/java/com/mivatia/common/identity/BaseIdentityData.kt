/*
 * Carries optional front and back license bytes plus a required device GUID.
 */
package com.mivatia.common.identity

import java.io.Serializable

data class BaseIdentityData(
    val licenseFront: ByteArray?,
    val licenseBack: ByteArray?,
    val deviceGuid: String): Serializable
