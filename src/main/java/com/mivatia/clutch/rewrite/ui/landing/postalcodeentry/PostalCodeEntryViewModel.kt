/*
 * Keeps the rooftop list for the postal code screen and writes a chosen rooftop to the global
 * ClientPreferences.
 */
package com.mivatia.clutch.rewrite.ui.landing.postalcodeentry

import androidx.lifecycle.ViewModel
import com.mivatia.clutch.rewrite.data.models.Rooftop
import com.mivatia.clutch.util.ClientPreferences

class PostalCodeEntryViewModel : ViewModel() {
  var rooftops: List<Rooftop> = listOf()

  fun updateRooftop(rooftop: Rooftop) {
    ClientPreferences.rooftop = rooftop
  }
}
