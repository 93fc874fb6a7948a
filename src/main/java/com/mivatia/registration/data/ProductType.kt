/*
 * Names the three kinds of product that registration handles, each paired with a string resource
 * holding its display name.
 */
package com.mivatia.registration.data

import androidx.annotation.StringRes
import com.mivatia.registration.R

enum class ProductType(@StringRes val displayNameRes: Int) {
  SUBSCRIPTION(displayNameRes = R.string.product_type_subscription),
  SINGLE_VIN_SUBSCRIPTION(displayNameRes = R.string.product_type_single_vin_subscription),
  RENTAL(displayNameRes = R.string.product_type_rental)
}
