/*
 * Converts the nullable documentType argument to and from a Bundle under the key "documentType",
 * and fromBundle restores whatever toBundle wrote, null included.
 */
package com.mivatia.clutch.rewrite.ui.misc.uploaddoc

import android.os.Bundle
import androidx.navigation.NavArgs

data class UploadDocumentFragmentArgs(
  val documentType: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("documentType", this.documentType)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UploadDocumentFragmentArgs {
      bundle.classLoader = UploadDocumentFragmentArgs::class.java.classLoader
      val __documentType : String?
      if (bundle.containsKey("documentType")) {
        __documentType = bundle.getString("documentType")
      } else {
        // Only an absent key fails here; a key stored with a null value is accepted and yields
        // null.
        throw IllegalArgumentException("Required argument \"documentType\" is missing and does not have an android:defaultValue")
      }
      return UploadDocumentFragmentArgs(__documentType)
    }
  }
}
