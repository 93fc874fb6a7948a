/*
 * A serializable bundle of referral texts, a link and referred contacts.
 */
package com.mivatia.common.domain

import com.mivatia.common.utilities.isEmpty

import java.io.Serializable
import java.util.ArrayList

/**
 * A link without a slash is its own code; a/b/K9 gives K9, and a trailing slash gives an empty
 * code.
 */
class ReferralData(
	var text: String? = null,
	var subText: String? = null,
	var referralLink: String? = null,
	var shareText: String? = null,
	var noReferralText: String? = null,
	var referredContacts : ArrayList<ReferralContact>? = null) : Serializable {

	// The code is the last path segment of the referral link
	val referralCode : String?
		get() = if (referralLink.isEmpty()) "" else if (referralLink?.contains("/") == false) referralLink
    	else referralLink?.substring(referralLink!!.lastIndexOf("/")+1)
}
