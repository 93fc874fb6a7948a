/*
 * Extension helpers that show dialogs, snackbars, toasts and popup menus, most of them doing
 * nothing when the receiver is null. The dialog helpers preload a MaterialAlertDialogBuilder with
 * the message and an okay button, then run the caller's block before showing. The snackbar
 * overloads pick a host view by walking up the hierarchy and build a long snackbar. Each then sets
 * a fade animation and an anchor view found by tag, and finally applies the caller's block. The
 * popup helpers turn strings into menu items whose ids are their positions.
 */
package com.mivatia.shared.util.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.mivatia.shared.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

fun Context?.alert(
    message: CharSequence? = null,
    builder: (MaterialAlertDialogBuilder.() -> Unit) = {}
): AlertDialog? {
    // A null context shows nothing and returns null, so callers must handle a missing dialog.
    if (this != null) {
        return MaterialAlertDialogBuilder(this).apply {
            setMessage(message)

            // The okay button is set before builder() runs, so a positive button set in the block
            // replaces it, because the later setPositiveButton call wins.
            okayButton {}
            builder()
        }.show()
    }
    return null
}

fun Context?.alert(
    @StringRes messageRes: Int,
    builder: (MaterialAlertDialogBuilder.() -> Unit) = {}
): AlertDialog? {
    return alert(this.strings[messageRes], builder)
}

fun MaterialAlertDialogBuilder.primaryButton(
    @StringRes buttonTextRes: Int = R.string.okay,
    callback: (() -> Unit)
): MaterialAlertDialogBuilder {
    // The callback gets neither the dialog nor the button index; the dialog still dismisses on
    // click as usual.
    return setPositiveButton(buttonTextRes) { _, _ -> callback.invoke() }
}

fun MaterialAlertDialogBuilder.secondaryButton(
    @StringRes buttonTextRes: Int = R.string.no,
    callback: (() -> Unit)
): MaterialAlertDialogBuilder {
    return setNegativeButton(buttonTextRes) { _, _ -> callback.invoke() }
}

fun MaterialAlertDialogBuilder.tertiaryButton(
    @StringRes buttonTextRes: Int = R.string.cancel,
    callback: (() -> Unit)
): MaterialAlertDialogBuilder {
    return setNeutralButton(buttonTextRes) { _, _ -> callback.invoke() }
}

fun MaterialAlertDialogBuilder.yesButton(callback: (() -> Unit)) =
    primaryButton(R.string.yes, callback)

fun MaterialAlertDialogBuilder.noButton(callback: (() -> Unit)) =
    secondaryButton(R.string.no, callback)

fun MaterialAlertDialogBuilder.okayButton(callback: (() -> Unit)) =
    primaryButton(R.string.okay, callback)

fun MaterialAlertDialogBuilder.cancelButton(callback: (() -> Unit)) =
    secondaryButton(R.string.cancel, callback)

fun MaterialAlertDialogBuilder.cancelTertiaryButton(callback: (() -> Unit)) =
    tertiaryButton(R.string.cancel, callback)

fun View?.snackbar(@StringRes resId: Int = 0, builder: Snackbar.() -> Unit = {}) {
    val view = this
    if (view != null) {
        // runCatching swallows any failure from parent lookup, creation or show, so a snackbar
        // that cannot be built is dropped silently.
        runCatching {
            val suitableView = findSuitableParentForSnackbar(view)
            val snackbar = Snackbar.make(
                suitableView, resId, Snackbar.LENGTH_LONG
            )
            snackbar.internalModifySnackBar(suitableView)
            snackbar.builder()
            snackbar.show()
        }
    }
}

fun View?.snackbar(builder: Snackbar.() -> Unit = {}) {
    val view = this
    if (view != null) {
        runCatching {
            val suitableView = findSuitableParentForSnackbar(view)
            val snackbar = Snackbar.make(
                suitableView, "", Snackbar.LENGTH_LONG
            )
            snackbar.internalModifySnackBar(suitableView)
            snackbar.builder()
            snackbar.show()
        }
    }
}

fun View?.snackbar(message: CharSequence? = null, builder: Snackbar.() -> Unit = {}) {
    val view = this
    if (view != null) {
        runCatching {
            // This returns from the whole function, since runCatching is inline: a null message,
            // or one whose trimmed form orNull turns to null, shows nothing.
            if (message?.trim()?.orNull() == null) return
            val suitableView = findSuitableParentForSnackbar(view)
            val snackbar = Snackbar.make(
                view, message, Snackbar.LENGTH_LONG
            )
            snackbar.internalModifySnackBar(suitableView)
            snackbar.builder()
            snackbar.show()
        }
    }
}

/**
 * Walks up from [view] to the nearest CoordinatorLayout. Without one, falls back to the
 * outermost FrameLayout passed on the way, then the content view, then [view] itself.
 */
@SuppressLint("RestrictedApi")
private fun findSuitableParentForSnackbar(view: View): View {
    var currentView: View? = view
    var contentParent: ViewGroup? = null
    var firstFrameLayout: ViewGroup? = null
    var fallback: View = view

    // A receiver that is already a CoordinatorLayout skips the loop and is returned as is.
    while (currentView !is CoordinatorLayout) {
        if (currentView?.id == android.R.id.content) {
            if (firstFrameLayout == null && currentView is ViewGroup) {
                contentParent = currentView
                fallback = contentParent
            } else {
                // Example: view → LinearLayout → FrameLayout A → content gives fallback A, because
                // a FrameLayout below content outranks content itself.
                fallback = firstFrameLayout ?: fallback
            }
            break
        }
        if (currentView is FrameLayout) {
            // This is overwritten on each FrameLayout met, so it ends as the outermost one below
            // content.
            firstFrameLayout = currentView
        }
        currentView = currentView?.parent as? View

        // The root was reached without finding content or a coordinator, as for a detached view.
        if (currentView == null) {
            fallback = firstFrameLayout ?: fallback
            break
        }
    }

    if (currentView is CoordinatorLayout) {
        fallback = currentView
    }
    return fallback
}

private fun Snackbar.internalModifySnackBar(mView: View?) {
    this.animationMode = Snackbar.ANIMATION_MODE_FADE
    // findViewWithTag compares with equals, so the anchor must carry this exact tag string; when
    // none is found, anchorView is null and the snackbar is not anchored.
    val anchor = (mView as? ViewGroup)?.findViewWithTag<View?>(
        this.context.strings[R.string.snackbar_anchor_tag]
    )
    this.anchorView = anchor
}

fun Context?.toast(string: String, duration: Int = Toast.LENGTH_LONG) {
    // A null context makes the toast a no-op.
    if (this == null)
        return
    Toast.makeText(this, string, duration).show()
}

fun Context?.toast(@StringRes stringRes: Int, duration: Int = Toast.LENGTH_LONG) {
    if (this == null)
        return
    Toast.makeText(this, stringRes, duration).show()
}

fun View.popup(strings: List<String>, onClickListener: ((Int) -> Unit)) {
    PopupMenu(context, this).also { popupMenu ->
        strings.forEachIndexed { i, s ->
            popupMenu.menu.add(Menu.NONE, i, Menu.NONE, s)
        }
        // Item ids equal list indexes, so the callback receives the tapped position; returning
        // true marks the click as handled.
        popupMenu.setOnMenuItemClickListener {
            onClickListener.invoke(it.itemId)
            return@setOnMenuItemClickListener true
        }
        popupMenu.setOnDismissListener {
        }
        popupMenu.show()
    }
}

fun View.popup(strings: Array<String>, onClickListener: ((Int) -> Unit)) =
    popup(strings.toList(), onClickListener)

/**
 * Each resource id is resolved through context.strings, so positions match the order of the array.
 */
fun View.popup(@StringRes strings: IntArray, onClickListener: ((Int) -> Unit)) =
    popup(strings.map { context.strings[it] }, onClickListener)
