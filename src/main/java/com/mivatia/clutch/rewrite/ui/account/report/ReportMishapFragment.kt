/*
 * Collects a written description and optional photos for a mishap report, then sends them. Tapping
 * send compresses every attached bitmap into a JPEG request body on a background coroutine and
 * advances a progress bar once per image. It then submits the incident and uploads each image
 * against the id the server returns. The shared networkCallIsActive flag locks the inputs and
 * hides each photo's remove button while a send is running. The job is cancelled in onDestroyView.
 */
package com.mivatia.clutch.rewrite.ui.account.report

import android.animation.LayoutTransition
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.Incident
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.PhotoPickerHelper
import com.mivatia.shared.util.PhotoPickerHelper.Companion.photoPickerHelper
import com.mivatia.shared.util.compressImageToByteArray
import com.mivatia.shared.util.extensions.animateProgress
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.fragment_report_mishap.*
import kotlinx.android.synthetic.main.report_mishap_photo_item.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import kotlin.math.min

class ReportMishapFragment : BaseMainFragment(R.layout.fragment_report_mishap) {

    override val logTag = "ReportMishap"

    /**
     * Runs once per picked photo. A single image gets a one-column grid; two or more switch to two
     * columns. Send is enabled once at least one photo is attached.
     */
    override val photoPickerHelper: PhotoPickerHelper by photoPickerHelper { _, bitmap ->
        imagesAdapter += bitmap
        val size = imagesAdapter.itemCount
        imagesGridLayoutManager.spanCount = min(2, size)
        reportMishap_sendReport.isEnabled = size > 0
    }
    /**
     * Starts with one span. The picker callback raises it to two.
     */
    private val imagesGridLayoutManager = GridLayoutManager(context, 1)
    private val imagesAdapter: GenericAdapter<MishapImageViewHolder, Bitmap> by genericAdapter { MishapImageViewHolder(it) }

    private inner class MishapImageViewHolder(parent: ViewGroup) :
        BaseViewHolder<Bitmap>(parent, R.layout.report_mishap_photo_item) {

        override fun bind(data: Bitmap) {
            itemView.reportMishapPhoto_image.setImageBitmap(data)
            // The remove button drops this exact bitmap from the adapter.
            itemView.reportMishapPhoto_remove.onClick { imagesAdapter -= data }

            // Every bound row observes the shared flag, so remove buttons disappear while images
            // are being read and uploaded. Errors from touching the row view are printed, not
            // thrown.
            networkCallIsActive.watch {
                runCatching {
                    itemView.reportMishapPhoto_remove.gone(it)
                }.onFailure { it.printStackTrace() }
            }
        }

    }

    /**
     * Set to true when a valid send starts and back to false when any network step fails.
     */
    private val networkCallIsActive = MutableLiveData<Boolean>(false)

    /**
     * Kept so that leaving the screen can cancel an upload in progress.
     */
    private var sendJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // CHANGING animates size changes, such as the progress bar appearing or the photo grid
        // growing.
        reportMishap_root.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }

        reportMishap_images.layoutManager = imagesGridLayoutManager
        reportMishap_images.adapter = imagesAdapter

        reportMishap_chooseImage.onClick {
            // track event
            Logger.track("MishapPicture")
            photoPickerHelper.getPhotoFromUser()
        }

        // Resetting progress on false means a retried send starts the bar from zero.
        networkCallIsActive.watch { active ->
            if (!active) reportMishap_progress.progress = 0
            reportMishap_progress.visible(active)
            reportMishap_description.isEnabled = !active
            reportMishap_sendReport.isEnabled = !active
            reportMishap_chooseImage.isEnabled = !active
        }

        reportMishap_description.setUpRequiredField()

        reportMishap_sendReport.onClick {
            // Nothing is sent until the description passes the required-field check.
            if (reportMishap_description.checkRequiredField()) {
                networkCallIsActive += true
                // One progress step per image. With 3 images, the bar animates to 1, 2, then 3 out
                // of 3.
                reportMishap_progress.max = imagesAdapter.itemCount
                sendJob = GlobalScope.launch(BKG) {
                    val requestBodies = mutableListOf<RequestBody>()
                    // An image whose compression yields null is left out of the upload, but the
                    // bar still advances for it.
                    imagesAdapter.items.forEachIndexed { index, bitmap ->
                        bitmap.compressImageToByteArray()?.let { bytes ->
                            requestBodies +=
                                bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                        }

                        UI.rangeTo {
                            reportMishap_progress.animateProgress(index + 1)
                        }
                    }

                    // The pause lets the last progress animation show before the bar turns
                    // indeterminate for the network calls.
                    delay(500)
                    UI.rangeTo {
                        reportMishap_progress.isIndeterminate = true
                    }

                    // The occurrence time is the moment of sending, in UTC.
                    val localTime = DateTime.now(DateTimeZone.UTC)

                    val incident = Incident(
                        timeOccurredMs = localTime,
                        memberNotes = reportMishap_description.text.orEmpty()
                    )

                    // The incident must be created first because image uploads need its id. A null
                    // response gives an empty id. The screen closes only if every image upload
                    // succeeds.
                    ClutchService.submitMishap(incident).onSuccess {
                        val id = it?.id.orEmpty()
                        if (submitImage(id, requestBodies)) {
                            navController.navigateUp()
                        } else {
                            Unit
                        }
                    }.onFailureWithMessage {
                        // Shows the server's message when one exists, otherwise the generic error.
                        reportMishap_description.snackbar(it.orElse(errorMessage))
                        networkCallIsActive += false
                    }

                }

            }

        }
    }

    private val errorMessage by lazyString { R.string.oops_something_went_wrong_please_try_again }

    /**
     * Uploads in list order, one at a time, and stops at the first failure with false. An empty
     * list returns true.
     */
    private suspend fun submitImage(id: String, images: List<RequestBody>): Boolean {
        var wasCancelled = false
        images.forEach { image ->
            ClutchService.submitMishapImage(id, image).onSuccess {
                // no per-image handling on success
            }.onFailureWithMessage {
                wasCancelled = true
                reportMishap_description.snackbar(errorMessage)
                networkCallIsActive += false
            }
            if (wasCancelled) return false
        }
        return true
    }

    override fun onDestroyView() {
        // Cancelled before super so the background work stops before the views go away.
        sendJob?.cancel()
        super.onDestroyView()
    }

}
