package com.mivatia.clutch.rewrite.network

/**
 * All three arguments are fixed literals; none come from the running build.
 */
internal suspend fun ClutchService.checkAppVersion(): Any =
    clutchServiceApi.checkAppVersion(
        "android",
        "com.mivatia.portfoliobyopenroad",
        27371)
