/*
 * Serializable record of an upgrade choice with a daily charge description and optional per-day
 * credits.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class UpgradeOption(
    var id: String,
    var name: String,
    var dailyChargeDescription: String,
    var upgradeCreditsPerDay: Int?
) : Serializable
