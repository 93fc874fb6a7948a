/*
 * Carries the single required DocumentAgreement argument for the agree-to-document modal and
 * converts it to and from a Bundle under the key "document". toBundle and fromBundle must use the
 * same key and storage form, so that a round trip through a Bundle gives back an equal args
 * object.
 */
package com.mivatia.clutch.rewrite.ui.misc.agreetodocument

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import java.io.Serializable

data class AgreeToDocumentModalArgs(
    val document: DocumentAgreement
) : NavArgs {
    /**
     * Parcelable is checked first, so a type that is both Parcelable and Serializable is stored as
     * Parcelable. If DocumentAgreement is neither, this throws instead of returning a Bundle.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DocumentAgreement::class.java)) {
            result.putParcelable("document", this.document as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DocumentAgreement::class.java)) {
            result.putSerializable("document", this.document as Serializable)
        } else {
            throw UnsupportedOperationException(DocumentAgreement::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AgreeToDocumentModalArgs {
            // Sets the class loader so that bundle.get can rebuild the app's DocumentAgreement
            // class when the Bundle is read.
            bundle.setClassLoader(AgreeToDocumentModalArgs::class.java.classLoader)
            val __document : DocumentAgreement?
            if (bundle.containsKey("document")) {
                if (Parcelable::class.java.isAssignableFrom(DocumentAgreement::class.java) ||
                        Serializable::class.java.isAssignableFrom(DocumentAgreement::class.java)) {
                    __document = bundle.get("document") as DocumentAgreement?
                } else {
                    throw UnsupportedOperationException(DocumentAgreement::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, just as a missing key is,
                // because document is non-null.
                if (__document == null) {
                    throw IllegalArgumentException("Argument \"document\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"document\" is missing and does not have an android:defaultValue")
            }
            return AgreeToDocumentModalArgs(__document)
        }
    }
}
