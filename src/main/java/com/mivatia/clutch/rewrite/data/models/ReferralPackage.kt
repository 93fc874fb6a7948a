/*
 * Serializable bundle of a referral link, its referred contacts and display texts, with the
 * referral code derived from the link.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

class ReferralPackage(
    val referralLink: String,
    val referredContacts: List<ReferralContact>,
    val text: String,
    val subText: String?,
    val noReferralText: String,
    val shareText: String
) : Serializable {
    // The code is the last path segment of the referral link
    val referralCode: String?
        get() = referralLink.let {
            when {
                // For "a/b/XYZ" lastIndexOf gives 3, so substring(4) is "XYZ"; a trailing slash
                // yields an empty code, and a link with no slash is returned whole.
                it.contains("/") -> {
                    val firstSlash = it.lastIndexOf("/") + 1
                    it.substring(firstSlash)
                }
                else -> it
            }
        }
}
