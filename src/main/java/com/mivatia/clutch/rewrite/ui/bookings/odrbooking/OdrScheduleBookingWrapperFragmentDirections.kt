/*
 * Builds the navigation request from the ODR schedule-booking wrapper screen to the ODR catalog
 * screen. The factory only stores its two values in a private NavDirections value. They are packed
 * into a Bundle under fixed keys later, when navigation calls getArguments.
 */
package com.mivatia.clutch.rewrite.ui.bookings.odrbooking

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.CheckResult
import androidx.navigation.NavDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.OdrBookingScheduleData
import java.io.Serializable

class OdrScheduleBookingWrapperFragmentDirections private constructor() {
  private data class ActionOdrScheduleBookingWrapperFragmentToOdrCatalogFragment(
    val odrBookingScheduleData: OdrBookingScheduleData,
    val preRegistrationId: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_odrScheduleBookingWrapperFragment_to_odrCatalogFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check is on the declared class, not the instance, and Parcelable is tested first, so a
      // class implementing both is stored as Parcelable. If it implements neither, the exception
      // is thrown here at navigation time, not by the factory.
      if (Parcelable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java)) {
        result.putParcelable("odrBookingScheduleData", this.odrBookingScheduleData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(OdrBookingScheduleData::class.java)) {
        result.putSerializable("odrBookingScheduleData", this.odrBookingScheduleData as Serializable)
      } else {
        throw UnsupportedOperationException(OdrBookingScheduleData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null id is still written, so the key is present with a null value.
      result.putString("preRegistrationId", this.preRegistrationId)
      return result
    }
  }

  companion object {
    /**
     * Building the directions does not navigate, so lint warns when the result is discarded.
     */
    @CheckResult
    public fun actionOdrScheduleBookingWrapperFragmentToOdrCatalogFragment(
      odrBookingScheduleData: OdrBookingScheduleData,
      preRegistrationId: String? = null
    ): NavDirections = ActionOdrScheduleBookingWrapperFragmentToOdrCatalogFragment(odrBookingScheduleData, preRegistrationId)
  }
}
