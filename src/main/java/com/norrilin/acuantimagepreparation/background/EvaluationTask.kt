/*
 * Runs document cropping and scoring off the main thread and reports the outcome to an
 * EvaluateImageListener on the main thread. doInBackground crops through
 * NorrilinImagePreparation.cropDetailed, saves the bitmap as a JPEG in the external cache, wraps
 * it in a NorrilinImage, scores sharpness and glare, and writes EXIF tags that include a JSON
 * summary of the scores and timings. It leaves either the image or an error in fields, and
 * onPostExecute reads them to choose the callback. The calls into NorrilinImagePreparation throw
 * IllegalStateException when that object is not initialized.
 */
package com.norrilin.acuantimagepreparation.background

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Task used to evaluate the image in the background
 */

class EvaluationTask() : AsyncTask<String, String, String>() {
    private var croppingData: CroppingData? = null
    private lateinit var listener: EvaluateImageListener
    private lateinit var image: NorrilinImage
    private var error: Error? = null
    private lateinit var context: Context

    /**
     * Use this constructor: it sets the lateinit context and listener, and reading an unset
     * lateinit property throws.
     */
    constructor(croppingData: CroppingData?, context: Context, listener: EvaluateImageListener) : this() {
        this.croppingData = croppingData
        this.context = context
        this.listener = listener
    }

    override fun doInBackground(vararg params: String): String {

        // cropDetailed pairs the cropped Image with the cropping time, which is later written as
        // the cropping "elapsed" value.
        var (cropped, time) = NorrilinImagePreparation.cropDetailed(croppingData)

        var bmp = cropped.bitmap

        // A null bitmap means cropping produced nothing, so the else branch records an error
        // instead.
        if(null != bmp){
            val filepath: File

            val extCacheDir = context.externalCacheDir
            // A random UUID name keeps each run from overwriting files from earlier runs in the
            // same cache directory.
            filepath = File(extCacheDir, UUID.randomUUID().toString() + ".jpg")
            // On IOException only the stack trace is printed, and the task carries on with this
            // path.
            try {
                FileOutputStream(filepath).use { outputStream ->
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val path = filepath.absolutePath
            image = NorrilinImage(bmp, path)

            image.f(cropped.scale)
            image.h(cropped.quality)
            image.g(cropped.valid)
            image.j(cropped.processed)

            var (sharpScore, sharpTime) = NorrilinImagePreparation.sharpnessScore(bmp)
            var (glareScore,glareTime) = NorrilinImagePreparation.glareScore(bmp)

            image.k(sharpScore)
            image.i(glareScore)
            if (Build.VERSION.SDK_INT > 23) {
                image.b()?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.6")
            } else {
                image.b()?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.6")
            }
            image.b()?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.6")
            image.b()?.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
            image.b()?.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)


            // EXIF date tags use the "yyyy:MM:dd HH:mm:ss" form; Locale.US keeps the digits ASCII
            // whatever the device locale is.
            val dateFormatter = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
            val date = Calendar.getInstance()
            var dateString = dateFormatter.format(Date(date.timeInMillis))
            image.b()?.setAttribute(ExifInterface.TAG_DATETIME, dateString)
            if (Build.VERSION.SDK_INT > 23) {
                image.b()?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateString)
            } else {
                image.b()?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateString)
            }


            // The result is
            // {"device":{"version"},"cvml":{"version","sharpness","glare","cropping"}}; the
            // objects named dimensions, quality and versionDate hold the sharpness, glare and
            // cropping entries.
            val jsonDesc = JSONObject()
            val metadata = JSONObject()
            val dimensions = JSONObject()
            val quality = JSONObject()
            val versionDate = JSONObject()
            val properties = JSONObject()

            dimensions.put("normalized", image.d())
            dimensions.put("elapsed", sharpTime)

            quality.put("normalized", image.c())
            quality.put("elapsed", glareTime)

            versionDate.put("iscropped", "true")
            versionDate.put("dpi", image.a())
            versionDate.put("idsize", if (image.e()) "ID3" else "ID1")
            versionDate.put("elapsed", time)

            metadata.put("version", NorrilinImagePreparation.version)
            metadata.put("sharpness", dimensions)
            metadata.put("glare", quality)
            metadata.put("cropping", versionDate)

            properties.put("version", String.format("Android %s", Build.VERSION.RELEASE))

            jsonDesc.put("device", properties)
            jsonDesc.put("cvml", metadata)

            var qualityJson:String?
            qualityJson = jsonDesc.toString()
            if (Build.VERSION.SDK_INT > 23) {
                image.b()?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, qualityJson)
            } else {
                image.b()?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, qualityJson)
            }
            // The tags set above are only written back to the file by this call.
            image.b()?.saveAttributes()
        }
        else{
            // The cropper's own error is kept when present; -7 is used only when it gave none.
            if(null != cropped.error)
                error = cropped.error
            else{
                error = Error(-7,"Could not crop image")
            }
        }
        // The returned string is not used; the outcome travels through the image and error fields.
        return ""
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // image is assigned exactly when error stays null, so this branch always reads an
        // initialized image.
        if(null == error)
            listener.onImageEvaluated(image)
        else
            listener.onEvaluationError(error!!)
    }

}
