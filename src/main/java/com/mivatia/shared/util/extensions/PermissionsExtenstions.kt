/*
 * Checks runtime permissions: one version reports whether every listed permission is granted, and
 * the other runs its callback only when that check passes.
 */
package com.mivatia.shared.util.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Check for needed permissions
 */
fun checkPermissions(
    context: Context?,
    vararg permissions: String
) = if (context == null) false
else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true
else permissions.all {
    ContextCompat.checkSelfPermission(
        context,
        it
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Check for needed permissions and do something next
 */
fun checkPermissions(
    context: Context?,
    permissions: Array<String>,
    onPermissionsGranted: () -> Unit
) {
    // Below Marshmallow the callback runs even with a null context, because the version test
    // short-circuits before the context check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || checkPermissions(context, *permissions)
    ) {
        onPermissionsGranted()
    }
}
