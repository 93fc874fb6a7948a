/*
 * Lets a host screen get a photo from the user through the camera or the gallery and hands it back
 * as an EXIF-rotated Bitmap. A companion factory binds a lazily created helper to one host, and
 * getPhotoFromUser resolves the context, records a request code and either shows a camera/gallery
 * sheet or checks permissions and starts the external app. The host must pass its activity results
 * to attemptToHandlePhotoPickerHelperResult, which cleans up files and goes on through an optional
 * crop step to onComplete. onComplete decodes on the BKG dispatcher and calls onPhotoPicked on UI.
 * The request code, URIs and temp files live in mutable fields shared by these steps, so only one
 * pick at a time is tracked.
 */
package com.mivatia.shared.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.mivatia.shared.R
import com.mivatia.shared.ui.base.BaseActivity
import com.mivatia.shared.ui.base.BaseBottomSheetDialog
import com.mivatia.shared.ui.base.BaseFragment
import com.mivatia.shared.util.extensions.asRequestCode
import com.mivatia.shared.util.extensions.hapticFeedback
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only the secondary constructors are reachable through the companion factories, and each of them
 * sets exactly one host field, so later calls go to that single host.
 */
class PhotoPickerHelper private constructor(
    private val photoPickerType: PhotoPickerType,
    private var onPhotoPicked: (suspend (requestCode: Int, image: Bitmap) -> Unit)? = null
) {

    /**
     * The factory extensions return Lazy, so the helper is built on first access, usually as a
     * delegated property of the host.
     */
    companion object {

        /**
         * Fixed request code for the crop activity. Any result carrying it is claimed by this
         * helper whether or not a crop was started.
         */
        private const val CODE_CROP: Int = 1352

        /**
         * Helper property to get a PhotoPickerHelper in any allowed context
         */
        fun BaseBottomSheetDialog.photoPickerHelper(
            previewView: Lazy<ImageView>? = null,
            photoPickerType: PhotoPickerType = PhotoPickerType.All,
            function: (suspend (requestCode: Int, image: Bitmap) -> Unit)? = null
        ): Lazy<PhotoPickerHelper> {
            return lazy {
                // previewView?.value is read when the helper is first accessed, not when the
                // factory runs, so the ImageView lazy must be resolvable at that moment.
                PhotoPickerHelper(this, previewView?.value, photoPickerType, function)
            }
        }

        fun BaseFragment.photoPickerHelper(
            previewView: Lazy<ImageView>? = null,
            photoPickerType: PhotoPickerType = PhotoPickerType.All,
            function: (suspend (requestCode: Int, image: Bitmap) -> Unit)? = null
        ): Lazy<PhotoPickerHelper> {
            return lazy {
                PhotoPickerHelper(this, previewView?.value, photoPickerType, function)
            }
        }

        fun BaseActivity.photoPickerHelper(
            previewView: Lazy<ImageView>? = null,
            photoPickerType: PhotoPickerType = PhotoPickerType.All,
            function: (suspend (requestCode: Int, image: Bitmap) -> Unit)? = null
        ): Lazy<PhotoPickerHelper> {
            return lazy {
                PhotoPickerHelper(this, previewView?.value, photoPickerType, function)
            }
        }

        fun DialogFragment.photoPickerHelper(
            previewView: Lazy<ImageView>? = null,
            photoPickerType: PhotoPickerType = PhotoPickerType.All,
            function: (suspend (requestCode: Int, image: Bitmap) -> Unit)? = null
        ): Lazy<PhotoPickerHelper> {
            return lazy {
                PhotoPickerHelper(this, previewView?.value, photoPickerType, function)
            }
        }

    }

    /* Which types of selection will be provided */
    enum class PhotoPickerType {
        /**
         * All shows the choice sheet first; GalleryOnly and CameraOnly skip it and go straight to
         * the permission check and the external app.
         */
        All,
        GalleryOnly,
        CameraOnly
    }

    /* Access to dp dimensions for the picker menu */
    private val dp16: Int by lazy { context.toPx(16) }
    /**
     * Both sizes use the lateinit context, so they must not be read before getPhotoFromUser has
     * assigned it; showPicker runs only after that.
     */
    private val dp24: Int by lazy { context.toPx(24) }

    /* Permissions required for different operations */
    private val galleryPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Checked only on API 23 and above, where runtime permissions exist.
     */
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /* Data we are using to communicate with external activities */
    private var chosenPhotoUri: Uri? = null
    /**
     * Set in getPhotoFromUser and cleared at the end of onComplete; while null, only CODE_CROP
     * results are recognised and no external app is started.
     */
    private var activeRequestCode: Int? = null

    /* Internal data representing where to put the photo and what to do with it after it is chosen */
    private var previewView: ImageView? = null
    /**
     * A copy of a gallery image inside filesDir, deleted by the cleanup paths once it is no longer
     * needed.
     */
    private var intermediatePictureFile: File? = null
    /**
     * When null, cropImage skips cropping and completes directly with the given URI.
     */
    private var cropTo: Pair<Int, Int>? = null
    /**
     * MediaStore row the camera writes into, assigned as a side effect of building the camera
     * intent and read back in the result handler.
     */
    private var cameraUri: Uri? = null

    /* We support a few host contexts */
    private var bottomSheet: BaseBottomSheetDialog? = null
    private var fragment: BaseFragment? = null
    private var activity: BaseActivity? = null
    /**
     * Resolved from the host in getPhotoFromUser; any method using it before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context
    private var dialogFragment: DialogFragment? = null
    /**
     * Each host constructor delegates type and callback to the primary constructor and then stores
     * its host and optional preview view.
     */
    private constructor(
        bottomSheet: BaseBottomSheetDialog,
        previewView: ImageView?,
        photoPickerType: PhotoPickerType,
        onPhotoPicked: (suspend (requestCode: Int, image: Bitmap) -> Unit)?
    ) : this(photoPickerType, onPhotoPicked) {
        this.bottomSheet = bottomSheet
        this.previewView = previewView
    }

    private constructor(
        fragment: BaseFragment,
        previewView: ImageView?,
        photoPickerType: PhotoPickerType,
        onPhotoPicked: (suspend (requestCode: Int, image: Bitmap) -> Unit)?
    ) : this(photoPickerType, onPhotoPicked) {
        this.fragment = fragment
        this.previewView = previewView
    }

    private constructor(
        activity: BaseActivity,
        previewView: ImageView?,
        photoPickerType: PhotoPickerType,
        onPhotoPicked: (suspend (requestCode: Int, image: Bitmap) -> Unit)?
    ) : this(photoPickerType, onPhotoPicked) {
        this.activity = activity
        this.previewView = previewView
    }

    private constructor(
        dialogFragment: DialogFragment,
        previewView: ImageView?,
        photoPickerType: PhotoPickerType,
        onPhotoPicked: (suspend (requestCode: Int, image: Bitmap) -> Unit)?
    ) : this(photoPickerType, onPhotoPicked) {
        this.dialogFragment = dialogFragment
        this.previewView = previewView
    }

    /**
     * For the original request, files are removed only on a failed or cancelled result, since a
     * successful one still needs them. After a crop the intermediate copy is always removed, and
     * the photo URIs are removed too unless the crop succeeded.
     */
    private fun cleanUpFiles(requestCode: Int, resultCode: Int) {
        if (requestCode == activeRequestCode) {
            if (resultCode != Activity.RESULT_OK) {
                cleanUpFilesInternal(true)
            }
        } else if (requestCode == CODE_CROP) {
            cleanUpFilesInternal(resultCode != Activity.RESULT_OK)
        }
    }

    /**
     * A function to handle housekeeping for different cleanup tasks
     */
    private fun cleanUpFilesInternal(
        shouldRemovePhotoUriAsWell: Boolean = false
    ) {
        // Each deletion is wrapped separately, so a failure in one (toFile throws for any URI
        // whose scheme is not file) does not stop the others.
        runCatching {
            intermediatePictureFile?.delete()
        }

        if (shouldRemovePhotoUriAsWell) {
            runCatching {
                chosenPhotoUri?.toFile()?.delete()
            }
            runCatching {
                cameraUri?.toFile()?.delete()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun createImageTempFile(dir: File): File {
        // File.createTempFile appends its own random part to this timestamp prefix, so two calls
        // within the same second still get distinct names.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName: String = timeStamp + "_"
        return File.createTempFile(imageFileName, ".jpg", dir)
    }

    /**
     * Inserts an empty image row into external MediaStore and returns its content URI, or null if
     * the insert fails; external apps write their output there.
     */
    private fun createImageUriForExternalAppsToEdit(): Uri? {
        val contentResolver = context.contentResolver
        return with(ContentValues()) {
            // A random UUID title gives each inserted row a distinct title.
            put(MediaStore.Images.Media.TITLE, UUID.randomUUID().toString())
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this)
        }
    }

    /**
     * Either starts an external crop that writes to a new MediaStore URI, finished later by the
     * CODE_CROP result, or falls through to onComplete at once with the given URI.
     */
    private fun cropImage(chosenPhotoUri: Uri?) {
        val takeOrSelectPictureIntent = Intent("com.android.camera.action.CROP").apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            type = "image/jpg"
        }
        // The crop path is taken only when cropTo is set and some installed activity answers the
        // crop intent; otherwise the lines after this block run.
        cropTo?.let { (maxWidth, maxHeight) ->
            if (context.packageManager.queryIntentActivities(
                    takeOrSelectPictureIntent,
                    0
                ).size != 0
            ) {
                takeOrSelectPictureIntent.setDataAndType(
                    chosenPhotoUri,
                    "image/jpg"
                )
                takeOrSelectPictureIntent.putExtra("scale", true)
                // takeIf turns a zero or negative dimension into null before multiLet gets it, so
                // for example cropTo of (0, 300) passes 0 as null.
                multiLet(maxWidth.takeIf { it > 0 }, maxHeight.takeIf { it > 0 }) { x, y ->
                    takeOrSelectPictureIntent.putExtra("aspectX", x)
                    takeOrSelectPictureIntent.putExtra("aspectY", y)
                }
                // The crop output URI replaces chosenPhotoUri so that onComplete, run from the
                // CODE_CROP result, reads the cropped image.
                val startCropActivityUri = createImageUriForExternalAppsToEdit()
                takeOrSelectPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, startCropActivityUri)
                this.chosenPhotoUri = startCropActivityUri
                startActivityForResult(takeOrSelectPictureIntent, CODE_CROP)
                return
            }
        }
        // No crop, so the intermediate file reference is dropped without deleting it here and the
        // picked URI becomes the final one.
        this.chosenPhotoUri = chosenPhotoUri
        this.intermediatePictureFile = null
        onComplete()
    }

    /**
     * Internal function to get a `file://` authority URI for an image in other files
     *
     * @param imageUri Image URI of a remote source
     * @return Local file Image URI
     */
    private fun getImageUrlWithAuthority(
        imageUri: Uri
    ): Uri {
        val compressedImage = createImageTempFile(context.filesDir)
        // The !! throws if the resolver returns no descriptor; callers catch it.
        val tempFile = context.contentResolver.openFileDescriptor(imageUri, "r")!!.fileDescriptor
        compressedImage.writeBytes(FileInputStream(tempFile).readBytes())
        return Uri.fromFile(compressedImage)
    }

    private fun getPhotoInternal(photoPickerType: PhotoPickerType) {
        // Below API 23 permissions are granted at install time, so the app is launched without any
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            val neededPermissions: Array<String> = when (photoPickerType) {
                PhotoPickerType.CameraOnly -> cameraPermissions
                PhotoPickerType.GalleryOnly -> galleryPermissions
                // An empty array passes verifyPermissions, and launchExternalActivity returns at
                // once for All.
                PhotoPickerType.All -> arrayOf()
            }

            // When every permission is already held, the app starts immediately; otherwise each
            // set host asks for them and launches in its callback.
            if (verifyPermissions(context, neededPermissions)) {
                launchExternalActivity(
                    photoPickerType, this@PhotoPickerHelper
                )
            } else {
                // Only the one set host runs its branch; a dialog fragment is served through its
                // activity, and only if that is a BaseActivity.
                bottomSheet?.withPermissions(*neededPermissions) {
                    launchExternalActivity(
                        photoPickerType, this@PhotoPickerHelper
                    )
                }
                fragment?.withPermissions(*neededPermissions) {
                    launchExternalActivity(
                        photoPickerType, this@PhotoPickerHelper
                    )
                }
                activity?.withPermissions(*neededPermissions) {
                    launchExternalActivity(
                        photoPickerType, this@PhotoPickerHelper
                    )
                }
                (dialogFragment?.activity as? BaseActivity)?.withPermissions(*neededPermissions) {
                    launchExternalActivity(
                        photoPickerType, this@PhotoPickerHelper
                    )
                }
            }
        } else {
            launchExternalActivity(
                photoPickerType, this@PhotoPickerHelper
            )
        }
    }

    private fun launchExternalActivity(
        photoPickerType: PhotoPickerType,
        photoPickerHelper: PhotoPickerHelper
    ) {
        // The intent is chosen by type. All returns without starting anything, because the All
        // case is handled by showPicker.
        val intent = when(photoPickerType) {
            PhotoPickerType.All -> {
                return
            }
            PhotoPickerType.CameraOnly -> {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    // Creating the camera output row here overwrites any earlier cameraUri, which
                    // the camera result handler later reads.
                    cameraUri = photoPickerHelper.createImageUriForExternalAppsToEdit()
                    putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                }
            }
            PhotoPickerType.GalleryOnly -> {
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
        }

        runCatching {
            if (intent.resolveActivity(photoPickerHelper.context.packageManager) != null) {
                // Nothing is started if activeRequestCode was cleared; the runCatching around it
                // swallows any exception from launching.
                activeRequestCode?.let {
                    photoPickerHelper.startActivityForResult(intent, it)
                }
            } else {
                // No installed app answers the intent, so the user is shown a generic error toast.
                context.toast(R.string.oops_something_went_wrong)
            }
        }
    }

    private fun handleCameraResult(
        imageUri: Uri?
    ) {
        // cameraUri is the row the camera wrote to; crop errors are printed and not rethrown, so
        // the host's result handling goes on.
        try {
            cropImage(imageUri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleGalleryResult(intent: Intent) {
        try {
            // The picked image is copied into filesDir first and that copy is tracked as the
            // intermediate file for later cleanup.
            val file = getImageUrlWithAuthority(intent.data!!).toFile()
            intermediatePictureFile = file
            if (file.exists()) {
                if (Build.VERSION.SDK_INT > 23) {
                    cropImage(
                        FileProvider.getUriForFile(
                            context, "${context.applicationContext.packageName}.provider", file
                        )
                    )
                } else {
                    cropImage(Uri.fromFile(file))
                }
            } else {
                // The copy is missing, so the original gallery URI is passed on instead.
                cropImage(intent.data)
            }

            cameraUri?.toFile()?.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onComplete() {
        runCatching {
            // The preview is updated before decoding starts, and a failure there does not stop the
            // callback path.
            previewView?.setImageURI(chosenPhotoUri)
        }.onFailure { it.printStackTrace() }

        runCatching {
            // Captured before the coroutine starts, because activeRequestCode is set to null at
            // the end of this method. A null here throws, is caught, and skips the callback.
            val requestCode = activeRequestCode!!
            if (chosenPhotoUri != null) {
                // Runs in GlobalScope on the BKG dispatcher, not tied to the host's lifecycle, so
                // the callback may arrive after the host is gone.
                GlobalScope.launch(BKG) {
                    runCatching {
                    val file = getImageUrlWithAuthority(chosenPhotoUri!!).toFile()
                    val bytes = file.readBytes()
                    // The private copy exists only to read its bytes, so it is deleted right after
                    // reading when writable.
                    if (file.canWrite()) {
                        file.delete()
                    }
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    val finalBitmap = rotateImageIfRequired(context, bitmap, chosenPhotoUri!!)
                    // The callback always runs on the UI dispatcher with the request code captured
                    // above.
                    withContext(UI) {
                        onPhotoPicked?.invoke(requestCode, finalBitmap)
                    }
                    }.onFailure { it.printStackTrace() }
                }
            }
        }.onFailure { it.printStackTrace() }

        // Clearing the code ends this pick: later results with the old code are no longer
        // recognised.
        activeRequestCode = null
    }

    fun getChosenPhotoUri(): Uri? = chosenPhotoUri

    /**
     * Returns the bitmap rotated to match its EXIF orientation. If the stream or path cannot be
     * opened, or EXIF parsing fails on older APIs, the bitmap is returned unchanged.
     */
    internal fun rotateImageIfRequired(context: Context, bitmap: Bitmap, uri: Uri): Bitmap {
        // Above API 23 EXIF is read from the content stream; on older versions it is read from the
        // URI's path, whose failure yields null and the early return.
        val ei =
            context.contentResolver.openInputStream(uri)?.let { inputStream ->
                uri.path?.let { path ->
                    if (Build.VERSION.SDK_INT > 23) ExifInterface(
                        inputStream
                    ) else runCatching { ExifInterface(path) }.getOrNull()
                }
            } ?: return bitmap


        // A missing orientation tag counts as normal. Only the three pure rotations are handled;
        // other values such as mirrored ones return the bitmap as is.
        return when (val orientation = ei.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )) {
            // A 90-degree rotation swaps the dimensions, so a 4000 by 3000 bitmap comes back 3000
            // by 4000.
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                TransformationUtils.rotateImage(bitmap, 90)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                TransformationUtils.rotateImage(bitmap, 180)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                TransformationUtils.rotateImage(bitmap, 270)
            }
            else -> {
                bitmap
            }
        }
    }

    /**
     * Shows a bottom sheet whose two menu items route to the camera or gallery flow; the request
     * code set by getPhotoFromUser is reused for either.
     */
    private fun showPicker() {
        val dialog = BottomSheetDialog(context)
        dialog.behavior.isFitToContents = true
        dialog.behavior.isHideable = true

        val navigationView = NavigationView(dialog.context)
        navigationView.run {
            setBackgroundColor(Color.TRANSPARENT)
            overScrollMode = View.OVER_SCROLL_NEVER
            itemIconTintList = ColorStateList.valueOf(context.colorPrimary)
            elevation = 0f
            itemHorizontalPadding = dp24
            itemIconPadding = dp16

            context.run {
                inflateMenu(R.menu.menu_user_provided_image_choose_method)
                // Items other than the two known IDs return false, so the sheet stays open for
                // them.
                setNavigationItemSelectedListener {
                    return@setNavigationItemSelectedListener when (it.itemId) {
                        R.id.menu_user_provided_image_take_photo -> {
                            getPhotoInternal(PhotoPickerType.CameraOnly)
                            dialog.dismiss()
                            hapticFeedback()
                            true
                        }
                        R.id.menu_user_provided_image_choose_photo -> {
                            getPhotoInternal(PhotoPickerType.GalleryOnly)
                            dialog.dismiss()
                            hapticFeedback()
                            true
                        }
                        else -> false
                    }
                }
            }
        }

        dialog.setContentView(navigationView)
        dialog.window?.decorView?.run {
            // Pads the menu by the bottom system inset so items clear the navigation bar, then
            // consumes the insets so they are not applied a second time.
            setOnApplyWindowInsetsListener { _, insets ->
                navigationView.setPadding(bottom = insets.systemWindowInsetBottom)
                insets.consumeSystemWindowInsets().consumeStableInsets()
            }
        }
        dialog.show()
    }

    /**
     * Forwards to whichever host field is set; since each instance has exactly one host, exactly
     * one call happens.
     */
    private fun startActivityForResult(intent: Intent, requestCode: Int) {
        bottomSheet?.apply { startActivityForResult(intent, requestCode) }
        fragment?.apply { startActivityForResult(intent, requestCode) }
        activity?.apply { startActivityForResult(intent, requestCode) }
        dialogFragment?.startActivityForResult(
            intent,
            requestCode
        )
    }

    /**
     * True only when every permission is granted, so an empty array gives true; a null context
     * gives false.
     */
    private fun verifyPermissions(context: Context?, permissions: Array<String>): Boolean {
        context ?: return false
        return permissions.none {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * This method should be called from an activity's onActivityResult.
     *
     * This method supports processing gallery and camera results.
     *
     * @param requestCode A request code
     * @param resultCode A result code
     * @param intent The result intent
     * @return [Boolean] value indicating whether the given request is a recognized photo
     * picker result
     */
    fun attemptToHandlePhotoPickerHelperResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ): Boolean {
        // Results not for this helper are left for the host to handle.
        if (!isAPhotoPickerHelperResult(requestCode)) return false

        // Cleanup runs before the status check so that failed or cancelled results still remove
        // their files.
        cleanUpFiles(requestCode, resultCode)
        // Failed or cancelled results are reported as handled, but the photo flow stops here and
        // activeRequestCode stays set.
        if (resultCode != Activity.RESULT_OK) return true

        if (requestCode == CODE_CROP) {
            onComplete()
            return true
        }

        // Gallery results carry the picked item in data; a result without data is treated as
        // coming from the camera, whose output went to cameraUri.
        if (requestCode == activeRequestCode) {
            if (intent?.data != null) {
                handleGalleryResult(intent)
            } else {
                handleCameraResult(cameraUri)
            }
        }

        return true
    }

    /**
     * Open a photo selection dialog if the context allows permissions and getting activity
     * results
     *
     * @param requestCode Optional, a request code for processing the selected image
     */
    fun getPhotoFromUser(requestCode: Int = Random.nextInt()) {

        // The context comes from the first host field that is set. If that host has no context
        // yet, for example a fragment not attached, the call returns without changing any state.
        context = when {
            bottomSheet.isNotNull() -> {
                bottomSheet?.context
            }
            fragment.isNotNull() -> {
                fragment?.context
            }
            activity.isNotNull() -> {
                activity
            }
            dialogFragment.isNotNull() -> {
                dialogFragment?.context
            }
            else -> {
                return
            }
        } ?: return

        // The random or given code is converted by asRequestCode before being stored and used for
        // the external app.
        activeRequestCode = requestCode.asRequestCode()
        when (photoPickerType) {
            PhotoPickerType.All -> {
                showPicker()
            }
            else -> {
                getPhotoInternal(photoPickerType)
            }
        }
    }

    /**
     * True for the current pick's code or for CODE_CROP; once onComplete has cleared the code,
     * only CODE_CROP matches.
     */
    fun isAPhotoPickerHelperResult(requestCode: Int): Boolean =
        requestCode == activeRequestCode || requestCode == CODE_CROP

}
