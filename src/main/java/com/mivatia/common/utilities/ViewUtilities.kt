/*
 * Nullable-receiver extension helpers for views, dialogs, drawables and layout params. Most return
 * their receiver through `apply`, so calls chain, and they do nothing when the receiver is null or
 * of an unmatched type. Text, hint and color setters pick a branch by runtime type, checking
 * `TextView` before `MaterialEditText`. `Dialog` helpers resolve a child with `find` and forward
 * to the `View` helpers. `showProgressSpinner` chains `getFullWidthDialog`, `fullHeight`,
 * `isCancelable` and `animate` into one prepared dialog.
 */
package com.mivatia.common.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.Fragment
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.MovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.mivatia.common.R
import com.mivatia.common.utilities.text.AfterTextWatcher
import com.mivatia.common.views.FullWidthDialog
import com.mivatia.common.views.MaterialEditText
import com.mivatia.common.views.ProgressButton
import com.mivatia.common.views.ProgressImageView
import com.mivatia.common.views.ProperRatingBar
import com.mivatia.common.views.RatingListener
import com.mivatia.common.views.fab.FloatingActionButton

@Deprecated("")
fun View?.transition(@StringRes resName: Int) = apply {
    this?.transitionName = resName.stringRes()
}

@Deprecated("")
fun View?.transition(transitionName: String?) = apply {
    this?.transitionName = transitionName
}

/**
 * An existing non-empty `transitionName` wins; the string resource is used only when the name is
 * null or empty, so a view already named "hero" keeps "hero".
 */
@Deprecated("")
fun View.asTransitionPair(@StringRes resName: Int) =
        Pair<View, String>(this, if (transitionName.isNullOrEmpty()) resName.stringRes() else transitionName)

@Deprecated("")
fun View?.text(text: String?) = apply {
    // A null receiver or any other view type matches no branch, so nothing is written.
    when (this) {
        is TextView -> this.text = text
        is MaterialEditText -> {
            // The `suspendListener(true)` and `suspendListener(false)` calls bracket the write, so
            // the programmatic text change happens while the listener is suspended; keep them in
            // this order around every `MaterialEditText` mutation.
            suspendListener(true)
            setText(text)
            suspendListener(false)
        }
        is TextSwitcher -> setText(text)
    }
}

@Deprecated("")
fun View?.text(text: CharSequence?) = apply {
    when (this) {
        is TextView -> this.text = text
        is MaterialEditText -> {
            suspendListener(true)
            setText(text)
            suspendListener(false)
        }
        is TextSwitcher -> setText(text)
    }
}

@Deprecated("")
fun View?.textOrGone(text: String?) = apply {
    // On empty text the view is only hidden with GONE and keeps its old text; otherwise it is made
    // VISIBLE before the text is written.
    if (text.isEmpty()) {
        this?.visibility = View.GONE
    } else {
        this?.visibility = View.VISIBLE
        if (this != null) this.text(text)
    }
}

/**
 * Resolves the resource to a string and delegates to the `String?` overload.
 */
@Deprecated("")
fun View?.text(@StringRes resId: Int) = text(resId.stringRes())

@Deprecated("")
fun View?.text(text: Spanned?) = apply {
    when (this) {
        is TextView -> this.text = text
        is MaterialEditText -> {
            suspendListener(true)
            setText(text)
            suspendListener(false)
        }
        is TextSwitcher -> setText(text)
    }
}

@Deprecated("")
fun View?.appendText(text: String) = apply {
    // Joins with one space unless the current text is empty: "Hello" plus "world" gives "Hello
    // world", while an empty field gives just "world". Other view types are left untouched.
    when (this) {
        is TextView -> {
            val currentText = getText()
            setText(if (currentText.isNotEmpty())
                "$currentText $text"
            else
                text
            )
        }
        is MaterialEditText -> {
            val currentText = getText()
            setText(if (!currentText.toString().isEmpty())
                "$currentText $text"
            else
                text
            )
        }
    }
}

@Deprecated("")
fun View?.background(@DrawableRes resId: Int?, alpha: Int? = null) = apply {
    // A null resource clears the background, so the alpha step that follows finds no drawable and
    // does nothing.
    if (resId != null) this?.setBackgroundResource(resId) else this?.background = null
    // Drawable alpha runs from 0 to 255, so the default of 100 leaves the background about 39%
    // opaque rather than fully opaque.
    this?.background?.alpha = alpha ?: 100
}

@Deprecated("")
fun View?.background(drawable: Drawable?) = apply {
    this?.background = drawable
}

@Deprecated("")
fun View?.setImageResource(@DrawableRes resId: Int) = apply {
    (this as? ImageView)?.setImageResource(resId)
}

@Deprecated("")
fun View?.setHint(@StringRes resId: Int) = setHint(resId.stringRes())

@Deprecated("")
fun View?.setHint(text: String) = apply {
    when (this) {
        is TextView -> hint = text
        is MaterialEditText -> setHint(text)
    }
}

@Deprecated("")
fun View?.getText(fallback: String? = null): String? {
    val result = when (this) {
        is TextView -> this.text.toString()
        is MaterialEditText -> this.getText().toString()
        else -> null
    }
    // Empty text and unmatched view types both give the fallback; for an empty TextView with
    // fallback "n/a" the result is "n/a".
    return if (!TextUtils.isEmpty(result)) result else fallback
}

/**
 * Yields null when there is no text or the text is not a whole number, unlike `textAsInt`, which
 * yields 0.
 */
@Deprecated("")
fun View?.asInt() = getText()?.toIntOrNull()

@Deprecated("")
fun View?.setError(@StringRes resId: Int) = apply {
    if (this is EditText) {
        error = resources.getString(resId)
    }
}

@Deprecated("")
fun View?.moveToEnd() = apply {
    // Using `length()` as the selection index puts the cursor after the last character.
    when (this) {
        is EditText -> setSelection(length())
        is MaterialEditText -> setSelection(length())
    }
}

@Deprecated("")
fun View?.isValidEmail(): Boolean = getText().isValidEmail()

@Deprecated("")
fun View?.isValidPhone(): Boolean = getText().isValidPhone()

@Deprecated("")
fun View?.isValidZipCode(): Boolean = getText().isValidZipCode()

/**
 * Each call adds another watcher, so repeated calls on the same field make every callback fire on
 * each change.
 */
@Deprecated("")
fun View?.textChanged(afterChanged: (CharSequence) -> Unit) = apply {
    when (this) {
        is EditText -> addTextChangedListener(AfterTextWatcher(afterChanged))
        is MaterialEditText -> addTextChangedListener(AfterTextWatcher(afterChanged))
    }
}

@Deprecated("")
fun View?.addTextHandler(watcher: TextWatcher) = apply {
    when (this) {
        is TextView -> addTextChangedListener(watcher)
        is MaterialEditText -> addTextChangedListener(watcher)
    }
}

@Deprecated("")
fun View?.clickable(isClickable: Boolean) = apply {
    this?.isClickable = isClickable
}

@Deprecated("")
fun View?.setClick(handler: View.OnClickListener) = apply {
    this?.isClickable = true
    this?.setOnClickListener(handler)
}

@Deprecated("")
fun View?.setLongClick(handler: View.OnLongClickListener) = apply {
    this?.setOnLongClickListener(handler)
}

@Deprecated("")
fun View?.padding(value: Int) = apply {
    this?.setPadding(value, value, value, value)
}

@Deprecated("")
fun View?.focusable(isFocusable: Boolean) = apply {
    this?.isFocusable = isFocusable
}

@Deprecated("")
fun View?.padding(left: Int, top: Int, right: Int, bottom: Int) = apply {
    this?.setPadding(left, top, right, bottom)
}

@Deprecated("")
fun View?.setHeight(value: Int) = apply {
    // Existing layout params are changed in place; without any, `withHeight` makes new ones with
    // WRAP_CONTENT width. Reassigning `layoutParams` makes the view lay out again.
    this?.let { it.layoutParams = it.layoutParams.withHeight(value) }
}

@Deprecated("")
fun View?.setWidth(value: Int) = apply {
    this?.let { it.layoutParams = it.layoutParams.withWidth(value) }
}

@Deprecated("")
fun View?.setMinHeight(value: Int) = apply {
    // The value is passed through `DimensionUtils.dpToPx` before use, and `requestLayout` makes
    // the new minimum take effect.
    this?.minimumHeight = DimensionUtils.dpToPx(value)
    this?.requestLayout()
}

// Values above 1 are treated as percentages, otherwise as fractions.
@Deprecated("")
fun View?.setPercentHeight(value: Float) = apply {
    val params = this?.layoutParams
    // Because only values above 1 are divided, 50f becomes 0.5f and 1f stays a full fraction, but
    // 1.5f becomes 0.015f.
    params?.height = DimensionUtils.getPercentHeight(if (value > 1f) value / 100f else value)
    this?.layoutParams = params
}

@Deprecated("")
fun View?.setPercentWidth(value: Float) = apply {
    val params = this?.layoutParams
    params?.width = DimensionUtils.getPercentWidth(if (value > 1f) value / 100f else value)
    this?.layoutParams = params
}

@Deprecated("")
fun View?.setPercentMinHeight(value: Float) = apply {
    this?.minimumHeight = DimensionUtils.getPercentHeight(if (value > 1f) value / 100f else value)
}

@Deprecated("")
fun View?.setPercentMinWidth(value: Float) = apply {
    this?.minimumWidth = DimensionUtils.getPercentWidth(if (value > 1f) value / 100f else value)
}

@Deprecated("")
fun View?.toFront() = apply {
    this?.bringToFront()
}

@Deprecated("")
fun FloatingActionButton?.setFabIcon(@DrawableRes resIcon: Int, @ColorRes resNormal: Int, @ColorRes resPressed: Int) = apply {
    this?.setIcon(resIcon)
    this?.setColorNormalResId(resNormal)
    this?.setColorPressedResId(resPressed)
}

@Deprecated("")
fun View?.textAsInt(): Int {
    return try {
        // Any failure, including missing text or "12a", is caught and gives 0, so 0 is also
        // returned for text that really reads "0".
        Integer.parseInt(getText())
    } catch (e: Exception) {
        0
    }
}

@Deprecated("")
fun View?.visible(): Boolean = this?.visibility == View.VISIBLE

@Deprecated("")
fun View?.visible(value: Boolean) = apply {
    // False hides with GONE, so the view gives up its layout space instead of leaving a gap.
    this?.visibility = if (value) View.VISIBLE else View.GONE
}

@Deprecated("")
fun View?.animateAlpha(show: Boolean) = apply {
    // Fades over 100 ms but leaves `visibility` as it was, so a faded-out view still takes up its
    // layout space.
    this?.animate()?.alpha(if (show) 1f else 0f)?.setDuration(100L)
}

@Deprecated("")
fun View?.tag(value: Any?) = apply {
    this?.tag = value
}

@Deprecated("")
fun View?.textColorVal(@ColorInt color: Int) = apply {
    (this as? TextView)?.setTextColor(color)
}

@Deprecated("")
private fun View?.textColor(@ColorInt color: Int) = apply {
    when (this) {
        is TextView -> setTextColor(color)
        is MaterialEditText -> {
            suspendListener(true)
            setTextColor(color)
            suspendListener(false)
        }
    }
}

@Deprecated("")
fun View?.textColorRes(@ColorRes resId: Int) = apply {
    // Resolves the color resource first and then uses the private helper, which suspends the
    // `MaterialEditText` listener around the change.
    this?.textColor(resId.resToColor())
}

@Deprecated("")
fun View?.movementMethod(method: MovementMethod?) = apply {
    when (this) {
        is TextView -> movementMethod = method
        is MaterialEditText -> {
            suspendListener(true)
            movementMethod = method
            suspendListener(false)
        }
    }
}

@Deprecated("")
fun AlertDialog.setButtonColors(): AlertDialog = apply {
    // The buttons are tagged and colored in the show listener because the dialog's buttons are
    // reached through `getButton` once it shows; setting it replaces any show listener set
    // earlier.
    setOnShowListener {
        getButton(AlertDialog.BUTTON_POSITIVE).tag = "AlertButtonPositive"
        getButton(AlertDialog.BUTTON_NEUTRAL).tag = "AlertButtonNeutral"
        getButton(AlertDialog.BUTTON_NEGATIVE).tag = "AlertButtonNegative"
        getButton(AlertDialog.BUTTON_POSITIVE).textColorRes(R.color.primary_buttons)
        getButton(AlertDialog.BUTTON_NEGATIVE).textColorRes(R.color.secondary_buttons)
        getButton(AlertDialog.BUTTON_NEUTRAL).textColorRes(R.color.secondary_buttons)
    }
}

@Deprecated("")
fun View?.enabled(value: Boolean) = apply {
    this?.isEnabled = value
}

@Deprecated("")
fun View?.showProgress(show: Boolean) = apply {
    when (this) {
        is ProgressButton -> showProgress(show)
        is ProgressImageView -> showProgressDrawable(show)
    }
}

@Deprecated("")
fun View?.isChecked(): Boolean {
    return if (this is CompoundButton) {
        isChecked
    } else {
        false
    }
}

@Deprecated("")
fun View?.toggleChecked(): Boolean {
    return if (this is CompoundButton) {
        // Returns the new state after flipping it; a non-`CompoundButton` also returns false,
        // which looks the same as unchecked.
        isChecked = !isChecked
        isChecked
    } else {
        false
    }
}

@Deprecated("")
fun View?.setChecked(checked: Boolean) = apply {
    if (this is CompoundButton) {
        isChecked = checked
    }
}

@Deprecated("")
fun View?.setChecked(@IdRes resId: Int, checked: Boolean) = apply {
    (this?.find(resId) as? CompoundButton)?.isChecked = checked
}

@Deprecated("")
fun View?.hasText(): Boolean {
    return when (this) {
        is TextView -> !TextUtils.isEmpty(text)
        is MaterialEditText -> !TextUtils.isEmpty(getText())
        else -> false
    }
}

/**
 * Any view that is not a `ProperRatingBar`, including null, reads as rating 0.
 */
@Deprecated("")
fun View?.rating() = if (this is ProperRatingBar) this.rating else 0

@Deprecated("")
fun View?.rating(value: Int?) = apply {
    (this as? ProperRatingBar)?.rating = value ?: 0
}

@Deprecated("")
fun View?.ratingListener(listener: RatingListener?) = apply {
    if (this is ProperRatingBar) {
        setListener(listener)
    }
}

@Deprecated("")
fun Dialog.contentVisible(@IdRes resId: Int, isVisible: Boolean) = apply {
    find(resId)?.visible(isVisible)
}

@Deprecated("")
fun Dialog.contentVisible(@IdRes resId: Int, value: Int) = apply {
    find(resId)?.visibility = value
}

@Deprecated("")
fun View?.tint(@ColorInt color: Int): View? = apply {
    if (this is ImageView) {
        imageTintList = ColorStateList.valueOf(color)
    }
}

@Deprecated("")
fun Drawable?.tintRes(@ColorRes color: Int): Drawable? = tintVal(color.resToColor())

@Deprecated("")
fun Drawable?.tintVal(@ColorInt color: Int): Drawable? = apply {
    // SRC_ATOP paints the color only where the drawable already has pixels, keeping its
    // transparent areas.
    this?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
}

@Deprecated("")
fun Drawable?.boundsVal(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) = apply {
    this?.setBounds(left, top, right, bottom)
}

@Deprecated("")
fun Drawable?.boundsRes(
        @DimenRes left: Int = -1,
        @DimenRes top: Int = -1,
        @DimenRes right: Int = -1,
        @DimenRes bottom: Int = -1
) = boundsVal(left.pixelsRes, top.pixelsRes, right.pixelsRes, bottom.pixelsRes)

@Deprecated("")
fun ImageView?.setCheckMark(@DrawableRes resId: Int?, @ColorRes color: Int? = null) {
    this?.run {
        // A null resource hides with INVISIBLE, keeping the space, and the early return leaves the
        // previous image in place.
        visibility = if (resId == null) View.INVISIBLE else View.VISIBLE
        if (resId == null) return
        val checkMark = ResourcesCompat.getDrawable(resources, resId, null)
        // The color argument is a resource id, resolved to a color before tinting.
        if (color != null) checkMark?.setTint(color.resToColor())
        setImageDrawable(checkMark)
    }
}

@Deprecated("")
fun Dialog.animate(@IdRes resId: Int, animation: Animation) = apply {
    find(resId)?.animation = animation
}

@Deprecated("")
fun View?.toggleDrawer(gravity: Int = GravityCompat.START) = (this as? DrawerLayout)?.let {
    if (it.isDrawerOpen(gravity)) {
        // Here `this` is not smart-cast by `as?`, so these calls go to the `View?` extensions
        // below; those also require `isEnabled`, and the returned value reports only which
        // direction was asked for.
        closeDrawer(gravity)
        false
    } else {
        openDrawer(gravity)
        true
    }
}

@Deprecated("")
fun View?.openDrawer(gravity: Int = GravityCompat.START): Boolean {
    return if (this is DrawerLayout) {
        // Opens only a closed drawer on an enabled layout; the Boolean tells whether anything
        // happened.
        if (!isDrawerOpen(gravity) && isEnabled) {
            openDrawer(gravity)
            true
        } else {
            false
        }
    } else false
}

@Deprecated("")
fun View?.closeDrawer(gravity: Int = GravityCompat.START): Boolean {
    return if (this is DrawerLayout) {
        // Mirror of `openDrawer`: closes only an open drawer on an enabled layout.
        if (isDrawerOpen(gravity) && isEnabled) {
            closeDrawer(gravity)
            true
        } else {
            false
        }
    } else false
}

@Deprecated("")
fun View.find(@IdRes resId: Int?) = resId?.let { findViewById<View>(it) }

/**
 * A null id, or a fragment whose view does not exist yet, gives null.
 */
@Deprecated("")
fun Fragment.find(@IdRes resId: Int?) = resId?.let { view?.findViewById<View>(it) }

@Deprecated("")
fun Activity.find(@IdRes resId: Int?) = resId?.let { findViewById<View>(it) }

@Deprecated("")
fun Dialog.find(@IdRes resId: Int?) = resId?.let { findViewById<View>(it) }

@Deprecated("")
fun Dialog.setTextOrGone(@IdRes resId: Int, value: String?) = apply {
    find(resId)?.textOrGone(value)
}

@Deprecated("")
fun View?.textOrDefault(value: String?, default: String?) = apply {
    // The default is used whenever `emptyNull` maps the given value to null.
    if (this != null) this.text(value.emptyNull() ?: default)
}

@Deprecated("")
fun Dialog.setText(@IdRes resId: Int, value: String?) = apply {
    find(resId)?.text(value)
}

@Deprecated("")
fun Dialog.setText(@IdRes resId: Int, @StringRes value: Int) = apply {
    find(resId)?.text(value)
}

@Deprecated("")
fun Dialog.setTextColorRes(@IdRes resId: Int, @ColorRes color: Int) = apply {
    find(resId)?.textColorRes(color)
}

@Deprecated("")
fun Dialog.setClickHandler(@IdRes resId: Int, handler: View.OnClickListener) = apply {
    find(resId)?.setOnClickListener(handler)
}

@Deprecated("")
fun View?.setClickHandler(handler: View.OnClickListener) = apply {
    this?.setOnClickListener(handler)
}

/**
 * The result is cast back to `FullWidthDialog` because the chained `Dialog` helpers return the
 * `Dialog` type. The window feature is requested before the content is set, the order Android
 * requires.
 */
@Deprecated("")
fun Activity.getFullWidthDialog(@LayoutRes layoutId: Int): FullWidthDialog =
        FullWidthDialog(this, R.style.BottomDialog, Gravity.CENTER_VERTICAL).windowFeature(Window.FEATURE_NO_TITLE)
                .content(layoutId) as FullWidthDialog

@Deprecated("")
fun Activity.getDialog(@LayoutRes layoutId: Int): Dialog {
    return Dialog(this)
            .windowFeature(Window.FEATURE_NO_TITLE).content(layoutId)
}

@Deprecated("")
fun Activity.showProgressSpinner(): Dialog {
    // The spinner cannot be dismissed by back or an outside tap, and it is returned unshown, so
    // the caller must call `show()` and later dismiss it.
    val dialog = getFullWidthDialog(R.layout.dialog_custom_progress).fullHeight(true).isCancelable(false)
    // The rotate animation is only assigned to the view with id `animation`, and
    // `overridePendingTransition(0, 0)` affects the activity's next transition, not the dialog.
    return dialog.animate(R.id.animation, AnimationUtils.loadAnimation(this, R.anim.rotate))
            .also { overridePendingTransition(0, 0) }
}

@Deprecated("")
fun FullWidthDialog.fullHeight(fullHeight: Boolean) = apply {
    this.fullHeight = fullHeight
}

@Deprecated("")
fun Dialog.windowFeature(flag: Int) = apply {
    requestWindowFeature(flag)
}

@Deprecated("")
fun Dialog.content(@LayoutRes resId: Int) = apply {
    setContentView(resId)
}

@Deprecated("")
fun Dialog.isCancelable(cancelable: Boolean) = apply {
    setCancelable(cancelable)
}

@Deprecated("")
fun ViewGroup.LayoutParams?.withHeight(height: Int): ViewGroup.LayoutParams = this?.apply {
    this.height = height
} ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)

@Deprecated("")
fun ViewGroup.LayoutParams?.withWidth(width: Int): ViewGroup.LayoutParams = this?.apply {
    this.width = width
} ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

@Deprecated("")
fun ViewGroup.LayoutParams?.withGravity(gravity: Int): ViewGroup.LayoutParams? =
        this?.apply { if (this is FrameLayout.LayoutParams) this.gravity = gravity }

@Deprecated("")
fun View?.bringToFront(bringToFront: Boolean) = apply {
    if (bringToFront) this?.bringToFront()
}
