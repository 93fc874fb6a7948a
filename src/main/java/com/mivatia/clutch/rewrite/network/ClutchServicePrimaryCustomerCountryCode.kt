/*
 * Exposes customerCountryCodes as primaryCustomerCountryCode and returns that call's result
 * unchanged.
 */
package com.mivatia.clutch.rewrite.network

suspend fun ClutchServiceApiInterface.primaryCustomerCountryCode() = customerCountryCodes()
