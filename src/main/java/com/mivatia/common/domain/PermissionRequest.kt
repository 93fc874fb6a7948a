/*
 * Pairs a permission with optional callbacks for the granted and denied outcomes.
 */
package com.mivatia.common.domain

import com.mivatia.common.utilities.PermissionResource

data class PermissionRequest(
    val permission: PermissionResource,
    val onGranted: (() -> Unit)? = null,
    val onDenied: ((Boolean) -> Unit)? = null
)
