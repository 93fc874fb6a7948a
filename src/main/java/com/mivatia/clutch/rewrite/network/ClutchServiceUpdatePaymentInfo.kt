/*
 * Passes the token as a Pair keyed "token"; a null token is passed through unchanged.
 */
package com.mivatia.clutch.rewrite.network

internal suspend fun ClutchServiceApiInterface.updatePaymentInfo(tokenId: String?) =
    updatePaymentInfo(("token" to tokenId))
