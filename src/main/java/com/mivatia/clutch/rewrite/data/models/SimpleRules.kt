/*
 * Groups a titled list of rules with the copy for a confirmation step, and turns the raw
 * confirmation blurb into formatted text when it is read.
 */
package com.mivatia.clutch.rewrite.data.models

import android.text.Spanned
import com.mivatia.shared.util.extensions.fromHtml
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills confirmationBlurbRaw from the JSON key "confirmationBlurb", which leaves that name
 * free for the computed property below.
 */
data class SimpleRules(
		val id: String,
		val rules: List<SimpleRule>,
		val title: String,
		val blurb: String,
		val confirmationTitle: String,
		@SerializedName("confirmationBlurb")
		val confirmationBlurbRaw: String,
		val confirmationButtonText: String,
		val confirmationLink: String,
		val confirmationLinkText: String
) : Serializable {
	/**
	 * This is rebuilt on every read. Each literal ${link} in the raw blurb becomes an anchor built
	 * from confirmationLink and confirmationLinkText, and the result is then parsed as HTML.
	 */
	val confirmationBlurb: Spanned?
		get() = confirmationBlurbRaw
				.replace("\${link}", """<a href="$confirmationLink">$confirmationLinkText</a>""")
				.fromHtml()
}
