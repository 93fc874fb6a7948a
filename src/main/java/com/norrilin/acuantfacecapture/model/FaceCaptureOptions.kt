package com.norrilin.acuantfacecapture.model

import android.graphics.Color
import java.io.Serializable

/**
 * Options of the selfie capture screen, passed in the intent (Constants.g): the colours of the
 * overlay's instruction text.
 */
class FaceCaptureOptions(
    val defaultTextColor: Int = Color.WHITE,
    val errorTextColor: Int = Color.RED,
    val goodTextColor: Int = Color.GREEN
) : Serializable
