/*
 * Fetches the account's upgrade credits through the shared clutchServiceApi, with no arguments.
 */
package com.mivatia.clutch.rewrite.network

suspend fun getAccountUpgradeCredits() = ClutchService.clutchServiceApi.getAccountUpgradeCredits()
