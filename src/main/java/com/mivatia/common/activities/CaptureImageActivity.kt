/*
 * Lets the user load a photo into a crop view and returns the cropped image to the caller.
 * onCreate reads the title, an optional starting image, instructions, the capture id and the next
 * step from the launching intent. addImageThumbnail receives each new photo and turns on the
 * unsaved-changes prompt. onSave crops the view into a cache PNG named after the capture id, then
 * returns that file's path and the next step. Backing out after a photo is loaded asks for
 * confirmation; otherwise the activity ends with RESULT_CANCELED.
 */
package com.mivatia.common.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.mivatia.common.R
import com.mivatia.common.activities.CommonKeys.*
import com.mivatia.common.domain.CropHelper
import com.mivatia.common.utilities.FileUtilities
import com.mivatia.common.utilities.Logger
import com.mivatia.common.utilities.enabled
import com.mivatia.common.utilities.extra
import com.mivatia.common.utilities.find
import com.mivatia.common.utilities.hasText
import com.mivatia.common.utilities.int
import com.mivatia.common.utilities.string
import com.mivatia.common.utilities.text
import com.mivatia.common.utilities.visible
import com.lyft.android.scissors.CropView

@Deprecated(message = "Migrate to camera")
class CaptureImageActivity : BaseClutchActivity() {

    /**
     * Set only when a non-null image is loaded; while true, leaving asks the user to confirm
     * losing it.
     */
    private var promptBeforeQuit = false

    /**
     * Last image passed to addImageThumbnail; onSave writes a cropped file only when this is
     * non-null.
     */
    private var newImage: Uri? = null

    /**
     * Taken from the intent in onCreate; onSave builds the cache file name "<captureId>_image.png"
     * from it.
     */
    private var captureId: String? = null

    /**
     * Passed back unchanged in the onSave result so the caller knows which step follows.
     */
    private var nextStep: Int? = -1

    /******************************************************************************************************************
     * Protected Functions
     ******************************************************************************************************************/

    override fun addImageThumbnail(newImage: Uri?)
    {
        // A null Uri yields a null string here, so both null and empty Uris show the camera error,
        // and the value is still stored and loaded below.
        if (newImage?.toString().isNullOrEmpty())
            showErrorMessage(R.string.camera_error)

        this.newImage = newImage

        (find(R.id.image) as CropView).extensions().load(this.newImage)
        // Only a real image arms the quit prompt, so a null Uri leaves back navigation unguarded.
        this.promptBeforeQuit = this.newImage != null
    }

    /******************************************************************************************************************
     * Protected Functions - ActionBar
     ******************************************************************************************************************/

    override fun onBack(view: View?)
    {
        if (promptBeforeQuit)
        {
            // Cleared before showing the dialog so that choosing yes re-enters onBack and takes
            // the cancel branch; choosing no arms the prompt again.
            promptBeforeQuit = false

            AlertDialog.Builder(this)
                    .setMessage(R.string.lose_unsaved_changes)
                    .setPositiveButton(resources.getString(R.string.yes), { _: DialogInterface, _: Int -> onBack(null) })
                    .setNegativeButton(resources.getString(R.string.no), { _: DialogInterface, _: Int -> promptBeforeQuit = true })
                    .create()
                    .show()
        }
        else
        {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * The system back key goes through the same prompt logic as the action bar back button.
     */
    override fun onBackPressed() = onBack(null)

    /******************************************************************************************************************
     * Protected Functions - View.onClickListener
     ******************************************************************************************************************/

    override fun onClick(view: View?)
    {
        // Clicks are ignored unless clickNullBool.arm is non-null, and only the new-picture icon
        // is handled, by starting onTakePhoto.
        if (clickNullBool.arm != null && view != null)
            when (view.id)
            {
                R.id.new_picture_icon -> onTakePhoto(null)
            }
    }

    /******************************************************************************************************************
     * Protected Functions - Override
     ******************************************************************************************************************/

    override val logTag: String
        get() = "CAPTURE_IMAGE"
    override val segmentTrack: String
        get() = "LoanerCapture"

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Int.MIN_VALUE is treated below as "not supplied": the title then falls back to
        // R.string.capture, and the instructions stay unset.
        val actionTitle = intent.int(ActionTitle)
        val outputName = intent.string(ImageCaptureFileName)
        val instructions = intent.int(NotesKey)
        captureId = intent.string(CaptureId)
        nextStep = intent.int(ActionNextStep)

        // Setup Action Bar
        setActionBar(R.layout.action_bar_save, if (actionTitle == Int.MIN_VALUE) R.string.capture else actionTitle, false)
        supportActionBar?.customView?.find(R.id.save_button).enabled(true).visible(true)

        // Setup Activity View
        setContentView(R.layout.activity_capture_image)
        // Preloading a named image does not set newImage, so saving without taking a new photo
        // returns a null path.
        if (outputName.hasText())
            findViewById<CropView>(R.id.image).extensions().load(outputName)

        //Show Instructions
        if (instructions != Int.MIN_VALUE)
            findViewById<TextView?>(R.id.instructions).text(instructions)
    }

    /******************************************************************************************************************
     * Protected Functions - Button.onClickListener
     ******************************************************************************************************************/

    @Suppress("UNUSED_PARAMETER")
    fun onSave(v:View)
    {
        // Same clickNullBool.arm guard as onClick.
        if (clickNullBool.arm != null)
        {
            showProgress()

            var uri: Uri? = null
            // A crop is started only for a new image; otherwise no file is written and the result
            // carries a null path.
            val future = if (newImage != null)
            {
                val neededFile = FileUtilities.getCacheFile(this, "${captureId!!}_image.png")
                // uri stays null when no cache file could be obtained.
                uri = if (neededFile == null) null else Uri.fromFile(neededFile)

                CropHelper.IntoFile(findViewById<CropView>(R.id.image), neededFile)
            }
            else
                null

            if (future != null)
            {
                var retryCount = 0

                // Polls every 100 ms until the crop finishes or is cancelled, so retryCount * 100
                // roughly gives the elapsed milliseconds; for example, 5 polls log 500.
                while (!future.isCancelled && !future.isDone)
                {
                    try
                    {
                        Thread.sleep(100)
                        retryCount += 1
                        Logger.debug("UPDATE_RECIPE", "Waiting for cropping to complete. (${retryCount * 100})")
                    }
                    catch (_: InterruptedException)
                    {
                        // An interrupted wait shows an error and returns without setting a result
                        // or finishing.
                        showErrorMessage(R.string.unable_to_save)
                        return
                    }
                }

                Logger.debug("UPDATE_RECIPE", "Cropping complete. (${retryCount * 100})")
            }

            // The result holds the cache file's encoded path, or null, plus the next step read in
            // onCreate.
            setResult(RESULT_OK, Intent()
                            .extra(ImageCaptureFileName, uri?.encodedPath)
                            .extra(ActionNextStep, nextStep))
            finish()

            hideProgress()
        }
    }
}
