/*
 * Logs out by calling logout on the shared clutchServiceApi and returning its result.
 */
package com.mivatia.clutch.rewrite.network

suspend fun logout() = ClutchService.clutchServiceApi.logout()
