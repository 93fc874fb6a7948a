/*
 * Navigation argument holder for the survey screen that carries one required Survey and converts
 * it to and from a Bundle under the key "survey". toBundle stores it as Parcelable or
 * Serializable, whichever the class implements. fromBundle reads it back and throws for a missing
 * or null value.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.Survey
import java.io.Serializable

data class SurveyFragmentArgs(
  val survey: Survey
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a class that implements both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Survey::class.java)) {
      result.putParcelable("survey", this.survey as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Survey::class.java)) {
      result.putSerializable("survey", this.survey as Serializable)
    } else {
      throw UnsupportedOperationException(Survey::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SurveyFragmentArgs {
      // Sets the class loader so the bundle can unpack the app's Survey class.
      bundle.classLoader = SurveyFragmentArgs::class.java.classLoader
      val survey : Survey?
      if (bundle.containsKey("survey")) {
        if (Parcelable::class.java.isAssignableFrom(Survey::class.java) ||
            Serializable::class.java.isAssignableFrom(Survey::class.java)) {
          survey = bundle.get("survey") as Survey?
        } else {
          throw UnsupportedOperationException(Survey::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present with a null value is rejected just like a missing key.
        if (survey == null) {
          throw IllegalArgumentException("Argument \"survey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"survey\" is missing and does not have an android:defaultValue")
      }
      return SurveyFragmentArgs(survey)
    }
  }
}
