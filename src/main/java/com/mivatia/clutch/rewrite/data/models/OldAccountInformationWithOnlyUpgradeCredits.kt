/*
 * Serializable holder for an optional credit balance and description, both null by default.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class OldAccountInformationWithOnlyUpgradeCredits(
    val accountCreditBalance: Int? = null,
    val accountCreditDescription: String? = null
) : Serializable
