/*
 * Wraps non-null Intercom keys in a single Serializable container object.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class KeyCache(
    val intercom: IntercomKeys
) : Serializable
