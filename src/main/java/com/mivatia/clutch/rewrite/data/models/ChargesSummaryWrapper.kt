package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

/**
 * Holds the summary of the amount charged to the user together with whether benefits are available
 * @param chargesSummary A ChargesSummary object that shows the amount charged to the user
 * @param hasAvailableBenefits Whether the user has available benefits
 */

data class ChargesSummaryWrapper(val chargesSummary: ChargesSummary?,
                                 val hasAvailableBenefits: Boolean) : Serializable
