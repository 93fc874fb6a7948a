package com.norrilin.acuantfacecapture.model

import android.graphics.Rect

/**
 * One detection result: the face's bounds in the frame (null when no face) and its state.
 */
class FaceDetails(val bounds: Rect?, val state: FaceDetailState)
