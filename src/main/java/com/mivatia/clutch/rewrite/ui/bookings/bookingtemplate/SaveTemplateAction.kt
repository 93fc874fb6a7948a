/*
 * Used as a function value that takes a name and bitmap, it compresses the image inside
 * activity.launch and sends it with the activity's template id and product type to the view
 * model's update.
 */
package com.mivatia.clutch.rewrite.ui.bookings.bookingtemplate

import android.graphics.Bitmap
import com.mivatia.shared.data.onFailure
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.compressImageToByteArray
import kotlinx.coroutines.Job

/**
 * Saves a template with the new details, closing the screen on success and showing an error otherwise
 */
class SaveTemplateAction(
    private val activity: EditBookingTemplateActivity,
    private val showError: () -> Unit
) : (String, Bitmap) -> Job? {
    override fun invoke(name: String, bitmap: Bitmap): Job? {
        return activity.launch {
            // When compression gives null, the update is skipped and the elvis branch calls
            // showError.
            bitmap.compressImageToByteArray(500_000)?.let {
                // Handlers chain on the update result, so only its outcome decides between the
                // error and finish.
                activity.viewModel.update(
                    id = activity.bookingTemplate.id,
                    name = name,
                    image = it,
                    productType = activity.productType
                )
                    .onFailure { showError() }
                    .onSuccess { activity.finish() }
            } ?: showError()
        }
    }
}
