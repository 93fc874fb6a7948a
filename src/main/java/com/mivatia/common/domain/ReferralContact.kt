/*
 * A serializable record of one referred contact, its status and earned credits.
 */
package com.mivatia.common.domain

import java.io.Serializable

data class ReferralContact(
	var contactName: String? = null,
	var phoneNumber: String? = null,
	var status: String? = null,
	var credits: Float? = null,
	var creditValue: String? = null) : Serializable
