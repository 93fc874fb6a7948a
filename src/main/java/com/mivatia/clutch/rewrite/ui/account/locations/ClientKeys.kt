/*
 * Deprecated enum with only the constant Location; its deprecation message is empty.
 */
package com.mivatia.clutch.rewrite.ui.account.locations

@Deprecated("")
enum class ClientKeys {
    Location
}
