/*
 * Converts between dp and pixels using a density held in mutable companion state, and parses
 * dimension strings such as "12dp" through the same conversion. ScreenDensity must be set to the
 * device density before conversions give device pixels; it starts at the 160 baseline, where dp
 * and pixels are equal.
 */
package com.mivatia.common.utilities

import android.util.DisplayMetrics

@Deprecated("use dpToPx", ReplaceWith("dpToPx"))
class DimensionUtils {

    companion object Factory {

        private const val STANDARD_DENSITY = DisplayMetrics.DENSITY_DEFAULT

        private val LOG_TAG = "DimenUtils"

        /**
         * Null makes every positive dp convert to 0.
         */
        var ScreenDensity: Int? = STANDARD_DENSITY

        @Deprecated("this value is not reliable on initilization needs to be fetched explicitly",
                ReplaceWith("context.dpToPx(value)"))
        var ScreenWidth: Int? = null

        @Deprecated("this value is not reliable on initialization needs to be fetched explicitly",
                ReplaceWith("context.dpToPx(value)"))
        var ScreenHeight: Int? = null

        /**
         * Throws if ScreenHeight was never set; example: height 2000 and 0.25 give 500.
         */
        fun getPercentHeight(percentCovered: Float): Int {
            return (ScreenHeight!! * percentCovered).toInt()
        }

        fun getPercentWidth(percentCovered: Float): Int {
            return (ScreenWidth!! * percentCovered).toInt()
        }

        /**
         *  converts a basic dimension string into a integer
         */
        fun parseDimension(dimension: String): Int? {
            try {
                val sizeTrim = if (dimension.endsWith("dp")) dimension.substring(0, dimension.length - 2) else dimension
                return dpToPx(sizeTrim.toDouble())
            } catch (e: Exception) {
                Logger.warn(LOG_TAG, "Invalid dimension $dimension")
                return null
            }
        }

        /**
         * converts a basic dimension string into a float
         */
        fun parseDimensionFloat(dimension: String): Float? {
            try {
                val sizeTrim = if (dimension.endsWith("dp")) dimension.substring(0, dimension.length - 2) else dimension
                return dpToPx(sizeTrim.toFloat())
            } catch (e: Exception) {
                Logger.warn(LOG_TAG, "Invalid dimension $dimension")
                return null
            }
        }

        fun parseDimensionFloat(dimension: String, default: Float): Float? {
            return parseDimensionFloat(dimension) ?: default
        }

        fun dpToPx(dp: Double): Int {
            // Non-positive values pass through unrounded; at density 480, 10.0 dp gives 10*480/160
            // = 30 px.
            return Math.round(if (dp > 0) dp * (ScreenDensity?.toFloat() ?: 0f) / STANDARD_DENSITY else dp).toInt()
        }

        fun dpToPx(dp: Float): Float {
            return if (dp > 0 ) (dp * (ScreenDensity?.toFloat() ?: 0f))/STANDARD_DENSITY else dp
        }

        fun dpToPx(dp: Float?, default: Int?): Int? {
            return if (dp == null) default else dpToPx(dp).toInt()
        }

        /**
         * Truncates instead of rounding: 3 dp at density 240 gives 4.5, returned as 4.
         */
        fun dpToPx(dp: Int): Int {
            return if (dp > 0) {
                (dp * (ScreenDensity?.toFloat() ?: 0f) / STANDARD_DENSITY).toInt()
            } else dp
        }

        fun fromPx(px: Float): Int {
            return if (px > 0) {
                // Inverse of dpToPx: 30 px at density 480 gives 30*160/480 = 10 dp.
                Math.round(px * STANDARD_DENSITY / (ScreenDensity?.toFloat() ?: 0f))
            } else px.toInt()
        }
    }
}
