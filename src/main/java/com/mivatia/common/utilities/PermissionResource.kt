/*
 * Maps each constant to an array of Android manifest permission strings; UseLocation and
 * MyLocation hold the same fine-and-coarse location pair.
 */
package com.mivatia.common.utilities

import android.Manifest

enum class PermissionResource(val permissions: Array<String>) {
    UseLocation(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    MyLocation(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    UseCamera(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)),
    ReadContacts(arrayOf(Manifest.permission.READ_CONTACTS)),
}
