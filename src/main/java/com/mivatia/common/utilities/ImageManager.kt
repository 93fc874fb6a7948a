package com.mivatia.common.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.instanceOrNull
import com.squareup.picasso.Callback
import com.squareup.picasso.Downloader
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestHandler
import com.squareup.picasso.Target
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutionException
import jp.wasabeef.picasso.transformations.BlurTransformation

/**
 * Holds two Picasso instances built from the injected Context: `picasso` with the default
 * downloader, and `picassoWithCookie` with the injected Downloader, used for most remote URL
 * loads.
 */
class ImageManager {

    /**
     * Resolved on first use; it is null when there is no "Downloader" binding or the bound value
     * is not a Downloader.
     */
    private val downloader: Downloader? by lazy {
        kodeinInjector.instanceOrNull<Any>("Downloader").value as? Downloader
    }

    /**
     * This is a var because addRequestHandler replaces the whole instance.
     */
    var picasso: Picasso = Picasso.Builder(kodeinInjector.instance<Context>().value).build()

    val picassoWithCookie: Picasso? by lazy {
        Picasso.Builder(kodeinInjector.instance<Context>().value)
                .downloader(downloader)
                .build()
    }

    /**
     * Each call builds a fresh instance that holds only this handler, so handlers added earlier
     * are dropped. picassoWithCookie is not affected.
     */
    fun addRequestHandler(rHandler: RequestHandler) {
        picasso = Picasso.Builder(kodeinInjector.instance<Context>().value)
                .addRequestHandler(rHandler)
                .build()
    }

    /**
     * Loads a drawable onto the given view.
     *
     * @param view            The view to load the image on
     * @param drawableRes     The resource to load
     * @param context         the context with which to load up
     * @param radius          The blur radius
     * @param sampling        The sampling precision
     */
    fun blur(view: ImageView?, @DrawableRes drawableRes: Int, context: Context,
                     radius: Int = 25, sampling: Int = 3) {
        // The blur is applied to the decoded resource before it is shown. Radius and sampling are
        // passed through unchanged.
        picasso.load(drawableRes)
                .transform(BlurTransformation(context, radius, sampling))
                .into(view)
    }

    /**
     * If the file cannot be opened, this returns an empty Rect (0, 0, 0, 0).
     */
    fun getImageSize(f: File): Rect {
        var toReturn = Rect()
        try {
            toReturn = getImageSize(FileInputStream(f))
        } catch (e: FileNotFoundException) {
        }

        return toReturn
    }

    fun getImageSize(s: String): Rect {
        return getImageSize(File(s))
    }

    /**
     * Gets the size of the given input stream of an image.
     *
     * @param inputStream The stream to read.
     * @return Rect with dimensions of the image.
     */
    fun getImageSize(inputStream: InputStream): Rect {
        // We call it to set inJustDecodeBounds to true in order to determine the bounds of the
        // image without loading the whole thing into memory.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // Only the bounds are decoded, so the result is null and no pixel memory is allocated.
        BitmapFactory.decodeStream(inputStream, null, options)
        // If the stream is not a decodable image, BitmapFactory sets outWidth and outHeight to -1.
        return Rect(0, 0, options.outWidth, options.outHeight)
    }

    /**
     * Loads a web image synchronously using Picasso.
     *
     * @param url    The web url where image resides.
     * @param width  (optional) The returned Bitmap instance will be bound to respect the given
     * width.
     * @param height (optional) The returned Bitmap instance will be bound to respect the given
     * height.
     * @return Downloaded image as Bitmap, null if error occurred.
     */
    fun loadBitmap(url: String, width: Int = -1, height: Int = -1): Bitmap? {

        // An empty URL returns null without touching Picasso.
        if (url.isEmpty()) {
            return null
        }

        return try {
            // Picasso's get() blocks the calling thread and throws if it is called from the main
            // thread. The result is null when picassoWithCookie is null.
            val bmp: Bitmap? = picassoWithCookie
                    ?.load(url)
                    ?.get()
            // Resizing only happens when both width and height are positive. The default of -1
            // keeps the decoded size and returns the same bitmap object.
            if (width > 0 && height > 0 && bmp != null) Bitmap.createScaledBitmap(bmp, width,
                    height, true)
            else bmp
        } catch (e: InterruptedException) {
            null
        } catch (e: ExecutionException) {
            null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Loads an image one at a time onto a bitmap.
     *
     * @param url          The web url where the image is located.
     * @param bitmapTarget The callback where the loaded bitmap will be hosted.
     */
    fun loadBitmap(url: String, bitmapTarget: Target) {
        // For an empty URL the target never receives a callback.
        if (url.isEmpty()) {
            return
        }
        picassoWithCookie
                ?.load(url)
                ?.into(bitmapTarget)
    }

    /**
     * This blocks through the synchronous loadBitmap. It returns null when the load fails or
     * context is null.
     */
    fun <T : Context> loadDrawable(context: T?, backgroundImage: String): Drawable? {
        var drawable: Drawable? = null
        val bitmap = loadBitmap(backgroundImage)
        if (bitmap != null && context != null) {
            drawable = BitmapDrawable(context.getResources(), bitmap)
        }
        return drawable
    }

    fun loadFile(s: String?, view: View?) {
        // Nothing is loaded for a non-ImageView or when isEmpty() holds for the path.
        if (s.isEmpty() || view !is ImageView) return

        picasso
                .load(File(s))
                .into(view)
    }

    /**
     * Loads an image to be cached. To un-cached just clear the cache.
     *
     * @param url  The web url where the image is located.
     */
    fun loadImage(url: String?): Unit? {
        // fetch() fills the cache without any target. Returns null for an empty URL or when
        // picassoWithCookie is null.
        if (url.isEmpty()) {
            return null
        }
        return picassoWithCookie?.run {
            load(url)?.fetch()
        }
    }

    /**
     * See the doc for [.loadImage].
     *
     * @param <T>                Allows any kind of activity to be used here.
     * @param context            the context in which you want to load
     * @param url                THE REMOTE url
     * @param view               the view you want to load it for
     * @param isFile             determines if this is a local file or not
     * @param onErrorPlaceholder image that is shown if load fails
     * @param withTransition     Determines whether a transition is used or not.
     */
    fun <T : Context> loadImage(context: T? = null,
                                      url: String?,
                                      view: View? = null,
                                      isFile: Boolean = false,
                                      @DrawableRes onErrorPlaceholder: Int? = null,
                                      withTransition: Boolean = false) {

        // With no URL, the placeholder is still shown and the postponed enter transition is still
        // started, so the screen is not left waiting.
        if (url.isEmpty()) {

            if (onErrorPlaceholder != null) {
                loadResource(onErrorPlaceholder, view)
            }

           if (withTransition && context is AppCompatActivity) {
                context.supportStartPostponedEnterTransition()
            }
            return
        } else if (view !is ImageView) {
            // A view that is not an ImageView only gets a cache prefetch.
            loadImage(url)
            return
        } else if (isFile) {
            // Local files go through plain picasso, with no placeholder and no transition
            // handling.
            picasso
                    .load(File(url))
                    .into(view)
            return
        } else if (withTransition && context is AppCompatActivity) {
            // Both callbacks resume the postponed transition, so it starts whether or not the
            // image loads.
            picasso
                    .load(url)
                    .into(view, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {
                            context.supportStartPostponedEnterTransition()
                        }

                        override fun onError() {
                            context.supportStartPostponedEnterTransition()
                        }
                    })
        } else {
            // The first attempt reads from the cache only. placeholder() shows the resource while
            // the request is pending. Nothing happens if picassoWithCookie is null.
            picassoWithCookie?.run {
                load(url)
                        ?.networkPolicy(NetworkPolicy.OFFLINE)
                        ?.apply {
                            // if there is an error placeholder then use it!
                            onErrorPlaceholder?.run {
                                placeholder(this)
                            }
                            // Falls back to a network load when the offline load fails
                            into(view, object : Callback {
                                override fun onSuccess() {}

                                override fun onError() {
                                    picassoWithCookie
                                            ?.load(url)
                                            ?.apply {
                                                // if there is an error placeholder then use it!
                                                onErrorPlaceholder?.run {
                                                    placeholder(this)
                                                }
                                                into(view)
                                            }
                                }
                            })
                        }
            }
        }
    }

    /**
     * See the doc for [.loadImage]. For images that you just want to throw and in an
     * ImageView this is the method you want to use.
     *
     * @param url                THE REMOTE url
     * @param view               the view you want to load it for
     * @param isFile             determines if this is a local file or not
     * @param onErrorPlaceholder image that is shown if load fails
     */
    fun loadImage(url: String?, view: View? = null, isFile: Boolean = false,
                          @DrawableRes onErrorPlaceholder: Int? = null) {
        // context is null here, so no transition is ever started.
        loadImage(null, url, view, isFile, onErrorPlaceholder)
    }

    /**
     * See doc for [.loadImageTransition].
     *
     * @param <T>                Allows any kind of activity to be used here.
     * @param context            the context in which you want to load
     * @param url                THE REMOTE url
     * @param view               the view you want to load it for
     * @param isFile             determines if this is a local file or not
     * @param onErrorPlaceholder image that is shown if load fails
     */
    fun <T : Context> loadImageTransition(context: T? = null, url: String?, view: View? = null,
                                                    isFile: Boolean = false,
                                                    @DrawableRes onErrorPlaceholder: Int? = null) {
        // Passes withTransition = true. It only has an effect when context is an
        // AppCompatActivity.
        loadImage(context, url, view, isFile, onErrorPlaceholder, true)
    }

    /**
     * @param resId The resource ID
     * @param view  The view that we want to load the resource onto.
     */
    fun loadResource(@DrawableRes resId: Int, view: View?) {
        // Views that are not ImageViews are silently ignored.
        if (view !is ImageView) {
            return
        }

        picasso
                .load(resId)
                .into(view)
    }
}
