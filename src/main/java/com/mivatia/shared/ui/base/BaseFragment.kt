/*
 * Supplies a fragment base that ties coroutines, LiveData observers and text bindings to the view
 * lifecycle, and routes permission and activity results to per-request callbacks. withPermissions
 * stores granted and denied callbacks in two maps under a code derived from the permission list,
 * and onRequestPermissionsResult runs one of them and then clears both. onActivityResult offers
 * each result to photoPickerHelper first. The watch overloads all observe with viewLifecycleOwner,
 * and the bind helpers build on watch, so they, like async and launch, need a live view and should
 * be called from onViewCreated onward.
 */
package com.mivatia.shared.ui.base

import android.animation.LayoutTransition
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.mivatia.shared.R
import com.mivatia.shared.util.PhotoPickerHelper
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.asRequestCode
import com.mivatia.shared.util.extensions.checkPermissions
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.text
import com.google.android.material.textfield.TextInputLayout
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    open val photoPickerHelper: PhotoPickerHelper? = null
    open val animateLayoutChanges: Boolean = false
    /**
     * Runs in the view's lifecycle scope, so the work is cancelled when the view is destroyed;
     * calling it before the view exists or after onDestroyView throws, since there is then no view
     * lifecycle owner.
     */
    fun <T> async(
        context: CoroutineContext = EmptyCoroutineContext,
        function: suspend () -> T
    ): Deferred<T> =
        viewLifecycleOwner.lifecycleScope.async(context) {
            function()
        }

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        function: suspend () -> Unit
    ): Job = viewLifecycleOwner.lifecycleScope.launch(context) {
        function()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a ViewGroup root is animated; CHANGING is off by default in LayoutTransition, so
        // enabling it also animates size changes inside the root.
        if (animateLayoutChanges) {
            (view as? ViewGroup)?.apply {
                layoutTransition = LayoutTransition().apply {
                    enableTransitionType(LayoutTransition.CHANGING)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result means the helper consumed it and the default handling is skipped; false or
        // a null helper falls through to super.
        if (photoPickerHelper?.attemptToHandlePhotoPickerHelperResult(requestCode, resultCode, data) == true) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Callbacks are keyed by request code, and after a result their entries are set to null rather
     * than removed.
     */
    private val onGrantedPermissions: MutableMap<Int, (() -> Unit)?> =
        mutableMapOf()
    private val onDeniedPermissions: MutableMap<Int, (() -> Unit)?> = mutableMapOf()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults, as delivered when a request is interrupted, counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // invoke returns Unit, which is non-null, so super runs only when no callback is
            // stored for this code.
            onGrantedPermissions[requestCode]?.invoke() ?: super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        } else {
            onDeniedPermissions[requestCode]?.invoke() ?: super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
        onGrantedPermissions[requestCode] = null
        onDeniedPermissions[requestCode] = null
    }

    //Callbacks run when the permission request returns, or right away if nothing needs to be requested
    fun withPermissions(
        vararg permissions: String,
        onDenied: (() -> Unit)? = { context.alert(R.string.you_have_chosen_to_deny_permissions_the_app_may_not_work_as_it_is_designed_to) },
        onGranted: (() -> Unit)? = null
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissions(
                context,
                *permissions
            )
        ) {
            // The code comes from the joined list, so order matters: (A, B) joins to "A, B" and
            // (B, A) to "B, A", which give different codes. Repeating the same list before the
            // first result returns replaces the stored callbacks.
            val requestCode =
                permissions.joinToString().hashCode()
                    .asRequestCode()
            onGrantedPermissions[requestCode] = onGranted
            onDeniedPermissions[requestCode] = onDenied
            requestPermissions(permissions, requestCode)
        } else {
            onGranted?.invoke()
        }
    }

    infix fun <T> LiveData<T>.watch(function: (T) -> Unit) {
        // The view is the owner, so the observer ends with the view and a recreated view observes
        // once.
        observe(viewLifecycleOwner, { data -> function(data) })
    }

    fun <A, B> LiveData<Pair<A, B>>.watch(function: (a: A, b: B) -> Unit) {
        observe(viewLifecycleOwner, { (a, b) -> function(a, b) })
    }

    fun <A, B, C> LiveData<Triple<A, B, C>>.watch(function: (a: A, b: B, c: C) -> Unit) {
        observe(
            viewLifecycleOwner,
            { (a, b, c) -> function(a, b, c) })
    }

    /**
     * JvmName keeps these two overloads from clashing, because their LiveData parameters erase to
     * the same JVM signature.
     */
    @JvmName("watchLiveData")
    fun <T> watch(liveData: LiveData<T>, function: (T) -> Unit) = liveData.watch(function)

    @JvmName("watchLiveDataPair")
    fun <A, B> watch(liveData: LiveData<Pair<A, B>>, function: (a: A, b: B) -> Unit) = liveData.watch(function)

    fun <T : LiveData<*>> TextView.bindTo(liveData: T) {
        liveData.watch {
            // Comparing string forms skips setting an equal value, so an unchanged value does not
            // reset the text or re-fire its watchers.
            if (this.text?.toString() != it?.toString()) {
                text = it?.toString()
            }
        }
    }

    fun <T : LiveData<*>> TextView.bindToTextOrGone(liveData: T) {
        liveData.watch {
            if (this.text?.toString() != it?.toString()) {
                setTextOrGone(it?.toString())
            }
        }
    }

    fun <T : LiveData<*>> TextInputLayout.bindTo(liveData: T) {
        liveData.watch {
            if (this.text != it?.toString()) {
                text = it?.toString()
            }
        }
    }

    fun <T : LiveData<*>> TextInputLayout.bindToTextOrGone(liveData: T) {
        liveData.watch {
            if (this.text != it?.toString()) {
                setTextOrGone(it?.toString())
            }
        }
    }
}
