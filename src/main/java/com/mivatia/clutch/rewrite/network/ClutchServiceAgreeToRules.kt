package com.mivatia.clutch.rewrite.network

/**
 * Ids are sent unchanged as the single "rulesAgreedTo" entry.
 */
internal suspend fun ClutchService.agreeToRules(ruleIds: List<String>): Any =
    clutchServiceApi.agreeToRules("rulesAgreedTo" to ruleIds)
