/*
 * Builds the navigation actions that leave the landing welcome screen: one to the login screen
 * with no arguments, and one to phone entry that can carry ExtraRegistrationData. A caller hands
 * the returned NavDirections to navigation, which reads the action id and the arguments bundle.
 */
package com.mivatia.clutch.rewrite.ui.landing

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

class LandingWelcomeFragmentDirections private constructor() {
  private data class ActionLandingWelcomeFragmentToPhoneEntryFragment(
    public val extraRegistrationData: ExtraRegistrationData? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_landingWelcomeFragment_to_phoneEntryFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The branch depends on the declared type, not on the value. A null field is still stored
        // under the key, and a type that is neither Parcelable nor Serializable leaves the bundle
        // empty.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putParcelable("extraRegistrationData",
              this.extraRegistrationData as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData",
              this.extraRegistrationData as Serializable?)
        }
        return result
      }
  }

  public companion object {
    public fun actionLandingWelcomeFragmentToLandingLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_landingWelcomeFragment_to_landingLoginFragment)

    /**
     * The key written here matches the one PhoneEntryFragmentArgs.fromBundle reads, so the data
     * arrives on the phone entry screen.
     */
    public fun actionLandingWelcomeFragmentToPhoneEntryFragment(extraRegistrationData:
        ExtraRegistrationData? = null): NavDirections =
        ActionLandingWelcomeFragmentToPhoneEntryFragment(extraRegistrationData)
  }
}
