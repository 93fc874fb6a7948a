/*
 * Serializable insurance record. Gson maps its issue and expiration dates to text fields named
 * issueDate and expirationDate, and the class exposes them as Joda DateTime properties that parse
 * and format the text with one shared pattern. Image wraps an optional bitmap marked as front or
 * back.
 */
package com.mivatia.registration.ui.misc.injection

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class DriversInsurance(
    val id: String? = null,
    val policyNumber: String? = null,
    val insurer: String? = null,
    val namedInsured: String? = null,

    @SerializedName("issueDate")
    private var issueDateString: String? = null,

    @SerializedName("expirationDate")
    private var expirationDateString: String? = null,

    val hasFrontImage: Boolean = false,
    val hasBackImage: Boolean = false

) : Serializable {
    /**
     * The private constructor lets only the nested Front and Back subclasses exist, so a when over
     * Image needs just those two branches.
     */
    sealed class Image private constructor(val bitmap: Bitmap?) {
        class Front(bitmap: Bitmap?) : Image(bitmap)
        class Back(bitmap: Bitmap?) : Image(bitmap)
    }

    // A null value leaves the stored date unchanged
    var issueDate: DateTime?
        get() = issueDateString?.run { DateTime.parse(this, DateTimeFormat.forPattern("YYYY-MM-dd")) }
        set(issueDate) {
            // Printing with this pattern drops the time of day, so the getter reads the value back
            // as the start of that day in the default time zone.
            val formatter = DateTimeFormat.forPattern("YYYY-MM-dd")
            issueDate?.let { issueDateString = formatter.print(it) }
        }

    // A null value leaves the stored date unchanged
    var expirationDate: DateTime?
        get() = expirationDateString?.run { DateTime.parse(this, DateTimeFormat.forPattern("YYYY-MM-dd")) }
        set(issueDate) {
            val formatter = DateTimeFormat.forPattern("YYYY-MM-dd")
            issueDate?.let { expirationDateString = formatter.print(it) }
        }
}
