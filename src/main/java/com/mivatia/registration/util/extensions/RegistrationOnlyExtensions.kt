/*
 * Registration-screen helpers that style a password-requirement row by its state, open links in a
 * themed Custom Tab or a plain view intent, and push user attributes to Intercom. The String
 * openLink parses the text and delegates to the Uri overload. In both, caught failures show a
 * generic error toast and print the stack trace. Intercom updates discard every failure silently.
 */
package com.mivatia.registration.util.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.mivatia.registration.R
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.colorSecondary
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.errorColor
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.extensions.toast
import com.mivatia.shared.util.extensions.drawables
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

fun TextView?.formatPasswordRequirementRow(value: String?, isSatisfied: Boolean) {
    // A null receiver does nothing. The states are checked in order, so an empty value gets the
    // neutral style even when isSatisfied is true.
    this ?: return
    when {
        value.isNullOrEmpty() -> {
            setTextColor(context.textColorPrimary)
            setCompoundDrawablesWithIntrinsicBounds(
                context.drawables[R.drawable.ic_important_hollow]?.apply { setTint(context.deemphasizedColor) },
                null,
                null,
                null
            )
        }
        isSatisfied -> {
            setTextColor(context.colorPrimary)
            setCompoundDrawablesWithIntrinsicBounds(
                context.drawables[R.drawable.ic_check_solid]?.apply { setTint(context.colorPrimary) },
                null,
                null,
                null
            )
        }
        else -> {
            // A non-empty value that is not satisfied: the text and icon both use the error color.
            setTextColor(context.errorColor)
            setCompoundDrawablesWithIntrinsicBounds(
                context.drawables[R.drawable.ic_important_hollow]?.apply { setTint(context.errorColor) },
                null,
                null,
                null
            )
        }
    }
}

/**
 * @see [openLink].
 */
fun Context?.openLink(uriString: String?, openInBrowser: Boolean = false) {
    // Anything thrown by parsing or by the Uri overload, including its browser branch, ends in a
    // toast and a printed stack trace.
    runCatching { openLink(Uri.parse(uriString), openInBrowser) }.onFailure { toast(R.string.oops_something_went_wrong) }.onFailure { it.printStackTrace() }
}

fun updateIntercomRegistrationStep(step: IntercomRegistrationStep) {
    // The step is sent as its toString() text under the RegistrationStep custom attribute.
    updateIntercomUserAttr { withCustomAttribute("RegistrationStep", "$step") }
}

fun updateIntercomUserAttr(updateFunction: UserAttributes.Builder.() -> UserAttributes.Builder) {
    // The lambda configures a fresh builder and must return it. Any exception from building or
    // sending is swallowed.
    runCatching { Intercom.client().updateUser(updateFunction(UserAttributes.Builder()).build()) }
}

/**
 * Opens the provided uri using a [CustomTabsIntent] with theme colors, or with a plain view intent when [openInBrowser] is set.
 */
fun Context?.openLink(uri: Uri?, openInBrowser: Boolean = false) {
    this?.let { ctx ->
        if (openInBrowser) {
            // This branch has no catch of its own, so a failing startActivity propagates to the
            // caller.
            ctx.startActivity(Intent(Intent.ACTION_VIEW).apply { this.data = uri })
        } else {
            CustomTabsIntent.Builder().run {
                runCatching {
                    // A null uri throws here and gets the same toast-and-print handling as a
                    // failed launch.
                    checkNotNull(uri)
                    setToolbarColor(ctx.colorPrimary)
                    setSecondaryToolbarColor(ctx.colorSecondary)
                    build().apply {
                        // On API 22 and above, this app's package is passed as the referrer.
                        if (Build.VERSION.SDK_INT >= 22) {
                            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${ctx.packageName}"))
                        }
                    }.launchUrl(ctx, uri)
                }.onFailure { toast(R.string.oops_something_went_wrong) }.onFailure { it.printStackTrace() }
            }
        }
    }
}
