/*
 * Wraps a form submission in validation and UI locking. Implementers supply the required inputs,
 * the extra views to disable and a progress bar, and implement onFormValidDoSubmit. init runs
 * setUpRequiredField on each required input. submit checks those inputs, disables the views and
 * passes the work on. The UI comes back only when the implementation calls onFinished.
 */
package com.mivatia.shared.util

import android.view.View
import android.widget.ProgressBar
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.requireAllFields
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

interface FormSubmissionHelper<T> {
    val requiredFields: List<TextInputLayout>?
    val additionalViewsToDisable: List<View>?
    val activityIndicator: ProgressBar?

    private val requiredFieldsNonNull: List<TextInputLayout> get() = requiredFields?.toList() ?: emptyList()

    /**
     * A null list becomes empty, so the loops below do nothing instead of failing.
     */
    private val viewsToDisableNonNull: List<View> get() = additionalViewsToDisable?.toList() ?: emptyList()

    /**
     * A form with no required fields always counts as valid.
     */
    fun checkRequiredFields(): Boolean = if (requiredFieldsNonNull.isNotEmpty()) requiredFieldsNonNull.requireAllFields() else true

    fun init() {
        requiredFieldsNonNull.forEach { it.setUpRequiredField() }
    }

    fun setUiIsEnabled(isEnabled: Boolean) {
        // The view changes run in a coroutine on the UI context, so they may take effect after
        // this call returns.
        GlobalScope.launch(UI) {
            viewsToDisableNonNull.forEach { it.isEnabled = isEnabled }
            requiredFieldsNonNull.forEach { it.isEnabled = isEnabled }
            activityIndicator.gone(isEnabled)
        }
    }

    fun submit(item: T) {
        if (checkRequiredFields()) {
            setUiIsEnabled(false)
            // The form stays disabled until the implementation calls onFinished; if it never does,
            // the UI stays locked.
            onFormValidDoSubmit(item) {
                setUiIsEnabled(true)
            }
        } else {
            setUiIsEnabled(true)
        }
    }

    fun onFormValidDoSubmit(item: T, onFinished: () -> Unit)
}
