/*
 * Three capture steps, each carrying its own URL identifier string.
 */
package com.mivatia.common.identity

enum class LicenseStep(val urlId: String) {
    Front("license-front"), Back("license-back"), Face("selfie")
}
