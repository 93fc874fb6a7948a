/*
 * Serializable nullable message that Gson maps from the hyphenated JSON key.
 */
package com.mivatia.clutch.rewrite.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OutOfAreaNewsSignup(
    @SerializedName("out-of-area-news-signup-message") val message: String?
) : Serializable
