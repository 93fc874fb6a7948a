/*
 * Defines the single action from phone entry to phone code entry, which carries the optional
 * ExtraRegistrationData forward. The companion function wraps the value in a private
 * NavDirections, whose bundle PhoneCodeEntryFragmentArgs.fromBundle later reads under the same
 * key.
 */
package com.mivatia.clutch.rewrite.ui.landing.phoneentry

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

class PhoneEntryFragmentDirections private constructor() {
  /**
   * This class is private, so callers obtain it only as NavDirections from the companion function.
   * Being a data class gives it equality based on its one field.
   */
  private data class ActionPhoneEntryFragmentToPhoneCodeEntryFragment(
    public val extraRegistrationData: ExtraRegistrationData? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_phoneEntryFragment_to_phoneCodeEntryFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The chosen branch follows the declared type of ExtraRegistrationData, so a null value is
        // still written as a null entry under the key.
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
    public fun actionPhoneEntryFragmentToPhoneCodeEntryFragment(extraRegistrationData:
        ExtraRegistrationData? = null): NavDirections =
        ActionPhoneEntryFragmentToPhoneCodeEntryFragment(extraRegistrationData)
  }
}
