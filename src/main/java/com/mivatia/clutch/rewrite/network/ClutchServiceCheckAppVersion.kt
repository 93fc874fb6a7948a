/*
 * Checks the app version by sending fixed platform, package and number values.
 */
package com.mivatia.clutch.rewrite.network

internal suspend fun ClutchServiceApiInterface.checkAppVersion() =
    checkAppVersion(
        "android",
        "com.mivatia.portfoliobyopenroad",
        27371)
