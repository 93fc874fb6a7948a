/*
 * Single-method callback that receives a FaceDetails value.
 */
package com.norrilin.acuantfacecapture.detector

import com.norrilin.acuantfacecapture.model.FaceDetails

interface FaceListener {
    fun onFaceDetails(faceDetails: FaceDetails)
}
