package com.mivatia.shared.util.extensions

/**
 * A `when` over this enum must cover both constants.
 */
enum class UnitSystem {
    /**
     * Length: m\cm
     * Weight: kg
     */
    METRIC,

    /**
     * Length: ft\in
     * Weight: lbs
     */
    IMPERIAL
}
