/*
 * Fetches account information from the shared clutchServiceApi and returns that call's result
 * unchanged.
 */
package com.mivatia.clutch.rewrite.network

suspend fun getAccountInfo() = ClutchService.clutchServiceApi.getAccountInfo()
