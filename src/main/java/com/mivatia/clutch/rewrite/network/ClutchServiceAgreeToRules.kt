/*
 * Sends the agreed rule ids paired with the key "rulesAgreedTo".
 */
package com.mivatia.clutch.rewrite.network

internal suspend fun ClutchServiceApiInterface.agreeToRules(ruleIds: List<String>) =
    agreeToRules("rulesAgreedTo" to ruleIds)
