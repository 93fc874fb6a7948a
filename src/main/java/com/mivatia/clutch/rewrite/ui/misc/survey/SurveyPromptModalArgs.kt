/*
 * Carries one required Survey navigation argument in and out of an Android Bundle under the key
 * "survey". toBundle stores it with putParcelable or putSerializable, depending on which interface
 * Survey implements. fromBundle reads the key back and throws if it is missing or null.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.Survey
import java.io.Serializable

public data class SurveyPromptModalArgs(
  public val survey: Survey,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a Survey implementing both interfaces is stored as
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SurveyPromptModalArgs {
      // Setting the class loader lets a Parcelable Survey be unmarshalled with this app's classes.
      bundle.setClassLoader(SurveyPromptModalArgs::class.java.classLoader)
      val __survey : Survey?
      if (bundle.containsKey("survey")) {
        if (Parcelable::class.java.isAssignableFrom(Survey::class.java) ||
            Serializable::class.java.isAssignableFrom(Survey::class.java)) {
          // The nullable cast lets a stored null reach the explicit check below instead of failing
          // the cast.
          __survey = bundle.get("survey") as Survey?
        } else {
          throw UnsupportedOperationException(Survey::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__survey == null) {
          throw IllegalArgumentException("Argument \"survey\" is marked as non-null but was passed a null value.")
        }
      } else {
        // There is no fallback, so a Bundle without "survey" always fails here.
        throw IllegalArgumentException("Required argument \"survey\" is missing and does not have an android:defaultValue")
      }
      return SurveyPromptModalArgs(__survey)
    }
  }
}
