/*
 * Serializable model pairing an agreement name with a link and optional browser-opening flag.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class MemberAgreement(
    var name: String?,
    var link: String?,
    val openInBrowser: Boolean? = null
) : Serializable
