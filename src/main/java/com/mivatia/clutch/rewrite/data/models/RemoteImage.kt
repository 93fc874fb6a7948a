/*
 * Serializable remote image reference that draws its url into an ImageView in one of two styles
 * chosen by imageFormat. The companion's applyRemoteImage is the entry point and forwards to the
 * private loader. The loader either layers a vehicle picture over a ground drawable off the main
 * thread, or center-crops a landscape through loadRemoteImage.
 */
package com.mivatia.clutch.rewrite.data.models

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.mivatia.clutch.R
import com.mivatia.shared.util.IO
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.toPx
import java.io.Serializable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class RemoteImage(
    val url: String?,
    private val imageFormat: String
) : Serializable {
    private fun loadIntoImageView(view: ImageView) {
        view.background = null
        view.adjustViewBounds = true
        // Formats other than "vehicle" and "landscape" load nothing, but the background has
        // already been cleared.
        when(imageFormat) {
            "vehicle" -> run {
                val context = view.context
                val size = context.toPx(10)
                // Glide's submit().get() blocks until the image is ready, so it runs on the IO
                // dispatcher; any load error becomes a null image.
                GlobalScope.launch(IO) {
                    val vehicleImage = try { (Glide.with(view.context)
                        .load(url)
                        .override(Target.SIZE_ORIGINAL, size)
                        .submit().get() as Drawable?) } catch (e: Exception) { null }
                    // The drawable is set on the UI dispatcher; any failure while building the
                    // layer is swallowed, leaving the view unchanged.
                    withContext(UI) {
                        // Layer the vehicle image over the ground drawable
                        try {
                            view.setImageDrawable(LayerDrawable(arrayOf(
                                view.context.drawables[R.drawable.vehicle_ground]?.apply {
                                    bounds = Rect(0, 0, size * 2, size)
                                },
                                vehicleImage?.apply {
                                    // With size = 30 px, the ground spans 60x30 and the vehicle
                                    // 30x15, since size*2/2 equals size.
                                    bounds = Rect(0, 0, size*2 / 2, size / 2)
                                }))
                                .apply {
                                    setBounds(0, 0, size * 2, size)
                                })
                        } catch (e: Throwable) {
                        }
                    }
                }
                // Runs right after the launch, before the image arrives.
                view.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            "landscape" -> run {
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                view.loadRemoteImage(url)
            }
        }
    }

    companion object {
        /**
         * Does nothing when either the view or the image is null.
         */
        fun applyRemoteImage(view: ImageView?, image: RemoteImage?) {
            view?.let {v ->
                image?.let { it.loadIntoImageView(v) }
            }
        }
    }
}
