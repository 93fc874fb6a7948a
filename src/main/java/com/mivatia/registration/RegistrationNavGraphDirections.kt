/*
 * Builds the NavDirections for the registration graph's global actions, each by a static call on
 * the companion, since the class itself cannot be created. All but one return a bare
 * ActionOnlyNavDirections that carries only an action id. The registration activity action wraps
 * its ExtraRegistrationData in a private data class, which packs it into a Bundle when the
 * navigation library asks for its arguments.
 */
package com.mivatia.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

class RegistrationNavGraphDirections private constructor() {
  companion object {
    fun actionGlobalConfirmAccountFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_confirmAccountFragment)

    fun actionGlobalCreateAccountFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_createAccountFragment)

    fun actionGlobalCreatePasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_createPasswordFragment)

    fun actionGlobalEnterPaymentFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_enterPaymentFragment)

    fun actionGlobalRegistrationActivity(extraRegistrationData: ExtraRegistrationData): NavDirections =
        ActionGlobalRegistrationActivity(extraRegistrationData)

    fun actionGlobalReviewChargesFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_reviewChargesFragment)

    fun actionGlobalScanDriversInsuranceFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_scanDriversInsuranceFragment)

    fun actionGlobalScanDriversLicenseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_scanDriversLicenseFragment)

    fun actionGlobalSpinner(): NavDirections = ActionOnlyNavDirections(R.id.action_global_spinner)

    fun actionGlobalTermsAndConditionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_termsAndConditionsFragment)
  }

  /**
   * Being a data class, two instances are equal when their ExtraRegistrationData values are equal.
   */
  private data class ActionGlobalRegistrationActivity(
      public val extraRegistrationData: ExtraRegistrationData
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_registrationActivity

    /**
     * Builds a new Bundle on each call, so changing the returned one leaves this object as it is.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The type is checked at run time, Parcelable first, so a type that is both is stored with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          // Whatever reads this argument must use the same "extraRegistrationData" key.
          result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData", this.extraRegistrationData as
              Serializable)
        } else {
          // If the type is neither Parcelable nor Serializable, every call to getArguments throws.
          throw UnsupportedOperationException(ExtraRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
