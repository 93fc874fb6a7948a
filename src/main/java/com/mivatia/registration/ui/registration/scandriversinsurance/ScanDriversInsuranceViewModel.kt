/*
 * Holds the insurance step's document id, its front and back bitmaps, and its issue and expiry
 * times, and exposes each time as display text built through rangeTo. A side counts as present
 * when its server flag is set or a local bitmap exists.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mivatia.shared.ui.base.viewmodel.BaseAndroidViewModel
import com.mivatia.shared.util.extensions.format
import com.mivatia.shared.util.extensions.rangeTo
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class ScanDriversInsuranceViewModel(application: Application) : BaseAndroidViewModel(application) {
    var currentInsuranceDocumentId : String? = null
    var frontImage : Bitmap? = null
    var backImage : Bitmap? = null

    /**
     * Setting this writes only the server flag, so assigning false still reads true while
     * backImage is non-null. hasFrontImage below works the same way.
     */
    var hasBackImage : Boolean
        get() = _hasBackImageFromServer || backImage != null
        set(value) { _hasBackImageFromServer = value }
    private var _hasBackImageFromServer = false

    var hasFrontImage : Boolean
        get() = _hasFrontImageFromServer || frontImage != null
        set(value) { _hasFrontImageFromServer = value }
    private var _hasFrontImageFromServer = false

    val issued = MutableLiveData<Long>()
    val expires = MutableLiveData<Long>()

    /**
     * The Long is read as epoch milliseconds in UTC and formatted with medium date and short time
     * style. A null format result becomes an empty string.
     */
    val issuedText : LiveData<String?> = issued.rangeTo {
        DateTime(it, DateTimeZone.UTC).format(DateTimeFormat.forStyle("MS"), false) ?: ""
    }
    val expiresText : LiveData<String?> = expires.rangeTo {
        DateTime(it, DateTimeZone.UTC).format(DateTimeFormat.forStyle("MS"), false) ?: ""
    }
}
