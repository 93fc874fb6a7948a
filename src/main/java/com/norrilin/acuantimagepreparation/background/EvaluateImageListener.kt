package com.norrilin.acuantimagepreparation.background

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.model.NorrilinImage

/**
 * Listener for when evaluating an image
 */
interface EvaluateImageListener {
    /**
     * Called when the image has been evaluated
     *
     * @param image the NorrilinImage object containing the cropped image
     */
    fun onImageEvaluated(image: NorrilinImage)

    /**
     * Called when there was an error when evaluating an image
     *
     * @param error the error that was received
     */
    fun onEvaluationError(error: Error)
}
