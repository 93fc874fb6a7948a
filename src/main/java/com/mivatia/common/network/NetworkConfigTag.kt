/*
 * Keys for network configuration bindings read through the kodein injector.
 */
package com.mivatia.common.network

enum class NetworkConfigTag {
    PersistingCookieNames
}
