/*
 * A square outlined camera button sits above an optional label in a vertical, centred layout.
 * Tapping the button asks the lateinit photoPickerHelper for a photo and passes this view's id, so
 * the helper must be set before the first tap. The view also acts as a Checkable: setChecked
 * stores the flag, tells the registered listeners, then restyles the button. When checked, the
 * button shows the done icon on a primary fill; otherwise it shows the add icon on a transparent
 * background.
 */
package com.mivatia.shared.ui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Checkable
import android.widget.LinearLayout
import com.mivatia.shared.R
import com.mivatia.shared.util.PhotoPickerHelper
import com.mivatia.shared.util.extensions.drawables
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.viewAttrs
import com.mivatia.shared.util.colorOnPrimary
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.transparentColor
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlin.jvm.JvmOverloads

/**
 * A custom view that lets the user pick an image through a [PhotoPickerHelper] instance, which must be set.
 * When the image is done, set [isChecked] to `true` to show the done icon.
 */
class UserProvidedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Being a set, adding the same lambda instance twice registers it only once, and the add call
     * returns false.
     */
    private val onCheckedChangeListeners = mutableSetOf<(view: UserProvidedImageView, isChecked: Boolean) -> Unit>()

    fun addOnCheckedChangeListener(listener: (view: UserProvidedImageView, isChecked: Boolean) -> Unit) = onCheckedChangeListeners.add(listener)

    fun removeOnCheckedChangeListener(listener: (view: UserProvidedImageView, isChecked: Boolean) -> Unit) = onCheckedChangeListeners.remove(listener)

    fun clearOnCheckedChangeListeners() = onCheckedChangeListeners.clear()

    private val defaultAddIcon: Drawable? by lazy { context.drawables[R.drawable.ic_camera] }
    private val defaultDoneIcon: Drawable? by lazy { context.drawables[R.drawable.ic_check] }
    /**
     * A default icon is only loaded when the attribute is missing, because the elvis branch is the
     * first read of the lazy value.
     */
    private val addIcon: Drawable? = viewAttrs(attrs, R.styleable.UserProvidedImageView) { getDrawable(R.styleable.UserProvidedImageView_addIcon) ?: defaultAddIcon }
    private val doneIcon: Drawable? = viewAttrs(attrs, R.styleable.UserProvidedImageView) { getDrawable(R.styleable.UserProvidedImageView_doneIcon) ?: defaultDoneIcon }
    internal val label: String? = viewAttrs(attrs, R.styleable.UserProvidedImageView) { getString(R.styleable.UserProvidedImageView_label) }

    //region sizes
    internal val dp24 by lazy { context.toPx(24) }
    internal val dp84 by lazy { context.toPx(84) }
    //endregion sizes

    //region views
    private val button: MaterialButton by lazy {
        MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
            layoutParams = LinearLayout.LayoutParams(dp84, dp84)
            // Clearing the Material minimum sizes lets the 84dp layout params fix the button's
            // size.
            minWidth = 0
            minHeight = 0
            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            iconPadding = 0
            iconSize = dp24
            strokeColor = ColorStateList.valueOf(context.colorPrimary)
            iconTint = ColorStateList.valueOf(context.colorPrimary)
            backgroundTintList = ColorStateList.valueOf(context.transparentColor)
        }
    }

    private val textView: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            setTextColor(context.colorPrimary)
            setTextOrGone(label)
            gravity = Gravity.CENTER
        }
    }
    //endregion

    lateinit var photoPickerHelper: PhotoPickerHelper

    /**
     * This block must stay below addIcon and doneIcon, because refreshViewState reads them here.
     * It runs before _isChecked's initializer, but the field is already false by default, so the
     * button starts unchecked.
     */
    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER

        addView(button)
        addView(textView)

        // The qualified this gives the layout's id, not the button's.
        button.onClick { photoPickerHelper.getPhotoFromUser(this@UserProvidedImageView.id) }

        refreshViewState()
    }

    private var _isChecked = false
    override fun isChecked() = _isChecked

    override fun setChecked(checked: Boolean) {
        _isChecked = checked
        // Listeners fire on every call, even when the value is unchanged, and they run before the
        // button is restyled.
        onCheckedChangeListeners.forEach { listener -> listener.invoke(this, checked) }
        refreshViewState()
    }

    override fun toggle() {
        // Going through the isChecked setter makes toggle notify listeners and refresh the button
        // just like setChecked.
        isChecked = !isChecked
    }

    private fun refreshViewState() {
        // The lazy wrappers mean only the two colour lists used by the chosen branch are built.
        // For example, the checked branch never creates the transparent one.
        val colorPrimary = lazy { ColorStateList.valueOf(button.context.colorPrimary) }
        val colorOnPrimary = lazy { ColorStateList.valueOf(button.context.colorOnPrimary) }
        val transparentColor = lazy { ColorStateList.valueOf(button.context.transparentColor) }
        if (isChecked) {
            button.apply {
                icon = doneIcon
                iconTint = colorOnPrimary.value
                backgroundTintList = colorPrimary.value
            }
        } else {
            button.apply {
                icon = addIcon
                iconTint = colorPrimary.value
                backgroundTintList = transparentColor.value
            }
        }
    }
}
