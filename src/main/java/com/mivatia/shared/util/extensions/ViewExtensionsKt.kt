/*
 * Collects Kotlin extension helpers for Android views, text input fields, bottom sheets, LiveData
 * and Glide image loading, and many of them do nothing when the receiver is null. The visibility
 * helpers gone, invisible and visible differ only in which hidden state they set, and the text
 * helpers for TextView and TextInputLayout build on them and on the text property. Form checking
 * is a chain: requireAllFields calls checkRequiredField on each field, that call relies on
 * hasValue and text, and on failure the first empty field is focused through
 * showKeyboardAndRequestFocus. The listener helpers wrap platform callbacks so callers can pass
 * plain lambdas.
 */
package com.mivatia.shared.util.extensions

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mivatia.shared.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

/**
 * Adds a platform divider between items, vertical by default, and does nothing for a null list.
 */
fun RecyclerView?.addDividers(orientation: Int = DividerItemDecoration.VERTICAL) {
    this?.addItemDecoration(DividerItemDecoration(this.context, orientation))
}

fun ProgressBar?.animateProgress(progress: Int) {
    if (this == null) return
    // The two-argument setProgress, which animates the change, only exists from API 24. Older
    // devices jump straight to the value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(progress, true)
    } else {
        setProgress(progress)
    }
}

/**
 * Builds the view and transition-name pair used for shared-element transitions.
 */
fun View.asTransitionPair(): Pair<View, String> = this to transitionName

fun ViewGroup?.beginDelayedTransition() {
    if (this == null) return
    // Animates the layout changes this group makes in the next frame, using AutoTransition with a
    // fast-out-slow-in curve.
    TransitionManager.beginDelayedTransition(
        this,
        AutoTransition().apply {
            setInterpolator(FastOutSlowInInterpolator())
        }
    )
}

/**
 * A null layout counts as failed. An empty or blank field gets the required-field error. A filled
 * field has its error state cleared, so an earlier error disappears once the field is valid.
 */
fun TextInputLayout?.checkRequiredField(): Boolean {
    if (this == null) return false
    return if (hasValue()) {
        isErrorEnabled = false
        true
    } else {
        error = context.strings[R.string.this_field_is_required]
        isErrorEnabled = true
        false
    }
}

fun BottomSheetBehavior<out View>.collapse() {
    // Setting the state moves the sheet to its collapsed height. expand below is the same for the
    // expanded state.
    state = BottomSheetBehavior.STATE_COLLAPSED
}

/**
 * Each emission from the source cancels the pending post and schedules a new one, so only a quiet
 * period of duration milliseconds lets a value through. For example, with 1000 ms, emissions at 0,
 * 400 and 900 ms produce one update at about 1900 ms.
 */
fun <T> LiveData<T>.debounce(duration: Long = 1000L) =
    object : MediatorLiveData<T>() {

        val handler = Handler(Looper.getMainLooper())

        // Reads the source's value when the post fires, not the value of the emission that
        // scheduled it.
        val runnable = Runnable {
            plusAssign(this@debounce.value)
        }

        init {
            addSource(this@debounce) {
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, duration)
            }
        }
    }

/**
 * The exclusion rectangle covers the whole view and is sized from its width and height, so it can
 * only be built after layout.
 */
fun View?.excludeFromNavGestures() =
    this?.let { view ->
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            ViewCompat.setSystemGestureExclusionRects(view, listOf(Rect(0, 0, view.width, view.height)))
        } else {
            // The listener removes itself on the first layout change, so the rectangle is set once
            // and later size changes are not tracked.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    ViewCompat.setSystemGestureExclusionRects(view, listOf(Rect(0, 0, view.width, view.height)))
                }
            })
        }
    }

fun BottomSheetBehavior<out View>.expand() {
    state = BottomSheetBehavior.STATE_EXPANDED
}

/**
 * getChildAt yields null for an index with no child, and those nulls are skipped, so the list
 * holds only the actual children in order.
 */
fun ViewGroup?.getChildren(): List<View> {
    if (this == null) return emptyList()
    return mutableListOf<View>().apply {
        for (index in 0..this@getChildren.childCount) {
            this@getChildren.getChildAt(index)?.let{add(it)}
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun <reified T: Enum<T>> TypedArray.getEnum(@StyleableRes index: Int, default: T): T? {
    val ordinal = getInt(index, -1).takeIf { it >= 0 } ?: return default
    return enumValues<T>()[ordinal]
}

/**
 * Same lookup, but a missing attribute gives null instead of a default.
 */
inline fun <reified T: Enum<T>> TypedArray.getEnum(@StyleableRes index: Int): T? =
    getInt(index, -1).takeIf { it >= 0 }?.let { enumValues<T>()[it] }

/**
 * Each read of this property builds a new LiveData. It attaches itself as a TextWatcher to the
 * inner EditText only while it has active observers, and detaches again when it has none.
 */
val TextInputLayout.liveText: MutableLiveData<String?> get() =
    object : MediatorLiveData<String?>(), TextWatcher {

        override fun onActive() {
            super.onActive()
            editText?.addTextChangedListener(this)
        }

        override fun onInactive() {
            super.onInactive()
            editText?.removeTextChangedListener(this)
        }

        override fun afterTextChanged(p0: Editable?) {}

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        // Every keystroke pushes the whole current text as a String, or null when the sequence is
        // null.
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            plusAssign(p0?.toString())
        }
    }

/**
 * Reads and writes the inner EditText's text. The getter yields null when the layout or its
 * EditText is null.
 */
var TextInputLayout?.text: String?
    get() = this?.editText?.text?.toString()
    /**
     * The JVM name keeps this setter from clashing with the setText extension declared below.
     */
    @JvmName("setTextValue") set(value) = setText(value)

val TextView?.textOrGone: CharSequence? get() = this?.text?.toString()

val TextInputLayout?.textOrGone: CharSequence? get() = this?.text

fun View?.gone(makeGone: Boolean = true) {
    this?.visibility = if (makeGone) View.GONE else View.VISIBLE
}

fun View?.hapticFeedback() {
    // FLAG_IGNORE_VIEW_SETTING makes the view vibrate even when its own haptic feedback is
    // disabled.
    this?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)
}

/**
 * A null layout, a missing EditText, empty text or whitespace-only text all count as having no
 * value.
 */
fun TextInputLayout?.hasValue() = !this.text.isNullOrBlank()

fun View?.hideKeyboard() {
    this?.apply {
        // Uses the focused descendant when one exists, because its window token identifies the
        // window whose keyboard should close. Focus is cleared afterwards.
        val focused = findFocus() ?: this

        ContextCompat.getSystemService(
            focused.context, InputMethodManager::class.java
        )?.hideSoftInputFromWindow(focused.windowToken, 0)

        focused.clearFocus()
    }
}

/**
 * invisible(false) shows the view again. INVISIBLE keeps its layout space, unlike GONE.
 */
fun View?.invisible(makeInvisible: Boolean = true) {
    this?.visibility = if (makeInvisible) View.INVISIBLE else View.VISIBLE
}

@Deprecated("")
fun View?.isGone() = this?.let { it.visibility == View.GONE }

@Deprecated("")
fun View?.isInvisible() = this?.let { it.visibility == View.INVISIBLE }

@Deprecated("")
fun View?.isVisible() = this?.let { it.visibility == View.VISIBLE }

fun ImageView?.loadRemoteImage(
    url: String?,
    @DrawableRes placeholderRes: Int = R.color.transparent,
    @DrawableRes errorRes: Int = placeholderRes,
    crossFadeDuration: Int? = if (placeholderRes == R.color.transparent) 300 else null,
    endElevation: Int? = null,
) {
    this?.apply {
        // A null url, or one pointing at the random-image endpoint, gives a different image on
        // each load. Such requests skip both memory and disk caches.
        val random = url?.contains("source.unsplash.com/random") ?: true
        // BOUNDS outlines let the raised elevation cast a rectangular shadow.
        endElevation?.let{outlineProvider = ViewOutlineProvider.BOUNDS}
        Glide.with(this).load(url).apply {
            crossFadeDuration?.let {
                transition(DrawableTransitionOptions.withCrossFade(it))
            }
        }.skipMemoryCache(random)
            .apply(RequestOptions().placeholder(placeholderRes).error(errorRes).apply {
                if (random) diskCacheStrategy(DiskCacheStrategy.NONE)
            })
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    endElevation?.let{elevation = 0f}
                    // Returning false in either callback lets Glide go on to set the error or
                    // loaded drawable on the view itself.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    endElevation?.let {
                        // Lifts the image to endElevation converted to pixels. The cross-fade
                        // length is used as both the duration and the start delay, so the lift
                        // follows the fade. Without a cross-fade both are 0.
                        animate()
                            .translationZ(context.toPx(it).toFloat())
                            .setDuration(crossFadeDuration.orElse(0).toLong())
                            .setStartDelay(crossFadeDuration.orElse(0).toLong())
                            .start()
                    }
                    return false
                }
            })
            .into(this)
    }
}

inline fun <T: View> T?.makeFullScreen() {
    this?.let{
        // These flags lay content out behind the status and navigation bars and hide both bars.
        // IMMERSIVE keeps them hidden until the user swipes from an edge.
        it.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }
}

/**
 * The default repeat limit of -1 scrolls forever.
 */
fun TextView.makeThisTextViewMarquee(repeatLimit: Int = -1) {
    this.ellipsize = TextUtils.TruncateAt.MARQUEE
    this.freezesText = true
    this.isSingleLine = true
    this.setHorizontallyScrolling(true)
    this.isFocusableInTouchMode = true
    this.marqueeRepeatLimit = repeatLimit
    // A marquee only runs on a single-line, horizontally scrolling view that is selected or
    // focused, so selecting it here starts the scroll.
    this.isSelected = true
    this.setHorizontalFadingEdgeEnabled(true)
}

inline fun <T : View> T?.onClick(indicateFeedback: Boolean = true, crossinline onClickListener: T.(T) -> Unit) {
    if (this == null) return
    this.setOnClickListener {
        if (indicateFeedback) {
            hapticFeedback()
        }
        // The clicked view is passed both as receiver and as argument. The haptic tap fires before
        // the callback.
        onClickListener(this, this)
    }
}

inline fun <reified A : AppCompatActivity> View?.onClickLaunch(
    crossinline builder: Intent.() -> Unit = {}
) = onClick {
    // Uses onClick, so the launch also vibrates. builder is handed on to launch to configure the
    // Intent.
    context.launch<A>(builder)
}

inline fun <T : View> T?.onLongClick(crossinline onClickListener: T.() -> Unit) {
    this?.let {
        it.setOnLongClickListener {
            onClickListener(this)
            // Returning true consumes the long press, so a normal click does not fire when the
            // finger lifts.
            true
        }
    }
}

inline fun TextView?.onTextChanged(crossinline block: String?.(String?) -> Unit) {
    this?.let {
        it.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The new text is given to block both as receiver and as argument, and is null
                // when the platform passes no sequence.
                p0?.toString().let { block(it, it) }
            }
        })
    }
}

inline fun TextInputLayout?.onTextChanged(crossinline block: String?.(String?) -> Unit) {
    // Forwards to the inner EditText, so nothing is registered when the layout has none.
    this?.editText?.onTextChanged(block)
}

inline fun <T : View> T?.postApply(crossinline runnable: T.() -> Unit) {
    this?.apply {
        // Runs on the UI thread after the messages already queued, which usually means after a
        // pending layout pass.
        post {
            runnable(this)
        }
    }
}

/**
 * Returns whether the validation passed or not.
 * Convenience function to make sure all fields of
 * different form fields are checked and have some
 * value before invoking [function]. Returns true if
 * all good and [function] was called, false if failed
 * and showing the error texts.
 */
inline fun Iterable<TextInputLayout?>?.requireAllFields(
    noinline function: (() -> Unit)? = null
): Boolean {
    // A null list fails without calling function. An empty list passes every check, so function
    // runs and true is returned.
    this ?: return false
    // Every field is checked so that each empty one shows its error
    if (this.map { it.checkRequiredField() }.all { it }) {
        function?.invoke()
        return true
    } else {
        // Null entries count as failed fields. If the first failing entry is null, its focus
        // request does nothing.
        lastOrNull()?.hapticFeedback()
        firstOrNull { !it.hasValue() }?.let{
            it.showKeyboardAndRequestFocus()
        }
        return false
    }
}

fun View?.setMargin(
    start: Int? = null,
    top: Int? = null,
    end: Int? = null,
    bottom: Int? = null,
) {
    // Deferred with postApply, so the margins apply after any pending layout. A null argument
    // keeps that side's current margin.
    this?.postApply {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = start ?: marginStart
            bottomMargin = bottom ?: bottomMargin
            marginEnd = end ?: marginEnd
            topMargin = top ?: topMargin
        }?.let { layoutParams = it }
    }
}

fun View?.setPadding(
    start: Int? = null,
    top: Int? = null,
    end: Int? = null,
    bottom: Int? = null,
) {
    if (this == null) return
    // Relative padding, so start and end follow the layout direction. A null argument keeps the
    // current value.
    setPaddingRelative(
        start ?: paddingStart,
        top ?: paddingTop,
        end ?: paddingEnd,
        bottom ?: paddingBottom
    )
}

fun TextInputLayout?.setText(text: String?) {
    this?.editText?.setText(text?.toEditable())
}

fun TextView.setTextAppearanceCompat(@StyleRes res: Int) {
    // The single-argument setTextAppearance exists from API 23. Older devices need the context
    // form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(res)
    } else {
        setTextAppearance(context, res)
    }
}

fun TextView?.setTextOrGone(text: CharSequence?) {
    // Visibility comes from isNotNullOrEmpty through visible, so false yields GONE. The text is
    // assigned even when the view ends up hidden.
    visible(text.isNotNullOrEmpty())
    this?.text = text
}

fun TextInputLayout?.setTextOrGone(text: CharSequence?) {
    visible(text.isNotNullOrEmpty())
    this?.setText(text?.toString())
}

fun TextInputLayout?.setUpPlaceholderText(@StringRes placeholderStringRes: Int) {
    this?.let{
        val placeholderText = it.context.lazyString { placeholderStringRes }
        val editText = it.editText
        // This replaces any focus listener already on the EditText. The hint appears only while
        // the field has focus, and gaining focus also opens the keyboard.
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editText.hint = placeholderText.value
                showKeyboard()
            } else {
                editText.hint = null
            }
        }
    }
}

fun TextInputLayout?.setUpRequiredField(
    @StringRes helperText: Int? = R.string.this_field_is_required,
    onTextChanged: (String?) -> Unit = {
        if (hasValue()) {
            this?.isErrorEnabled = false
        }
    }
) {
    if (this == null) return
    helperText?.let{ setHelperText(context.strings[it]) }

    // Inside this block, this is the new text, so onTextChanged receives it on every change.
    editText.onTextChanged {
        onTextChanged(this)
    }
}

fun View?.showKeyboard() {
    this?.apply {
        val focused = findFocus() ?: this
        ContextCompat.getSystemService(
            focused.context, InputMethodManager::class.java
        )?.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun View?.showKeyboardAndRequestFocus() {
    this?.apply {
        // Focus is requested first so that showKeyboard's findFocus finds this view.
        requestFocus()
        showKeyboard()
    }
}

@SuppressLint("Recycle")
inline fun <T> View.viewAttrs(attrs: AttributeSet?, @StyleableRes attrsRes: IntArray, function: TypedArray.() -> T): T {
    // Uses no default style attribute or style resource, so values come only from attrs and the
    // theme.
    val typedArray = context.obtainStyledAttributes(attrs, attrsRes, 0, 0)

    val result = function(typedArray)

    // The array is recycled as soon as function returns, so function must not keep a reference to
    // it.
    typedArray.recycle()

    // Return result
    return result
}

fun View?.visible(makeVisible: Boolean = true) {
    // visible(false) uses GONE, not INVISIBLE, so the view also gives up its layout space.
    this?.visibility = if (makeVisible) View.VISIBLE else View.GONE
}
