/*
 * Shows a lead form for one vehicle. Its labels, placeholder and button text come from a prompt
 * passed in the navigation arguments. Four input fields are marked required. Tapping the bottom
 * button validates the fields, builds a VehicleInterestForm and submits it through the view model
 * in a coroutine. On success the progress bar is hidden, a confirmation modal is opened and the
 * back stack is popped. On failure the progress bar is hidden and a snackbar appears. Views are
 * looked up by id through requireView() at each use, not held in fields.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.VehicleInterestForm
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.onFailure
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.isValidEmail
import com.mivatia.shared.util.extensions.allTrue
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setUpRequiredField
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.textfield.TextInputLayout

/**
 * The second layout is the bottom-bar layout; the submit button is looked up by bottomView_button
 * inside fragmentBottomView.
 */
class SingleVinLeadFormFragment : BaseMainFragment(R.layout.fragment_single_vin_lead_form, R.layout.bottom_view_button)
{
    override val logTag = "SingleVinLeadFormFragment"
    /**
     * navArgs reads the fragment's arguments lazily on first access, so vehicleInterestFormPrompt
     * must have been supplied by the navigation action that opened this screen.
     */
    private val args: SingleVinLeadFormFragmentArgs by navArgs()
    /**
     * viewModels() scopes this view model to the fragment, so it outlives configuration changes
     * but not the fragment itself.
     */
    internal val singleVinLeadFormFragmentViewModel: SingleVinLeadFormViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        val vehicleInterestFormPrompt = args.vehicleInterestFormPrompt
        requireView().findViewById<TextView>(R.id.singleVinLeadForm_title).text = vehicleInterestFormPrompt.pageTitle
        requireView().findViewById<TextView>(R.id.singleVinLeadForm_instructions).text = vehicleInterestFormPrompt.pageDescription
        requireView().findViewById<TextView>(R.id.singleVinLeadForm_textBoxTitle).text = vehicleInterestFormPrompt.pageTextBoxTitle
        // A null placeholder becomes an empty hint, and if the layout has no edit text the hint is
        // not set at all.
        requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_textBox).editText?.hint = vehicleInterestFormPrompt.pageTextBoxPlaceholder ?: ""
        // These four setUpRequiredField calls prepare the same fields that checkRequiredField
        // tests on submit.
        requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_firstName).setUpRequiredField()
        requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_lastName).setUpRequiredField()
        requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email).setUpRequiredField()
        requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_textBox).setUpRequiredField()
        // Because of the safe calls, a missing bottom view or button leaves the text unset and, on
        // the next line, no click handler attached.
        fragmentBottomView?.findViewById<Button>(R.id.bottomView_button)?.text = vehicleInterestFormPrompt.submitButton
        fragmentBottomView?.findViewById<Button>(R.id.bottomView_button).onClick()
        {
            // only submit data if it's in the correct format
            if (!listOf(requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_firstName).checkRequiredField(),
                    requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_lastName).checkRequiredField(),
                    requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email).checkRequiredField(),
                    requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_textBox).checkRequiredField()
                ).allTrue()) return@onClick
            // The email format is checked only after all four fields pass the required check, and
            // a failure here shows its error on the email field and stops the submit.
            if (!requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email).text.isValidEmail())
            {
                requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email).error = strings[R.string.invalid_email_address]
                requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email)?.isErrorEnabled = true
                return@onClick
            }

            // The progress bar is shown before the form is built and stays visible until one of
            // the result callbacks hides it.
            mainAppBarProgressBar.visible()

            // create a vehicle interest form with the users data
            val vehicleInterestForm = VehicleInterestForm(
                firstName = requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_firstName)?.text
                    ?: return@onClick,
                lastName = requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_lastName)?.text
                    ?: return@onClick,
                emailAddress = requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_email)?.text
                    ?: return@onClick,
                vehicle = requireView().findViewById<TextInputLayout>(R.id.singleVinLeadForm_textBox)?.text
                    ?: return@onClick)

            // submit form
            launch()
            {
                // The submission result is handled by chained onSuccess and onFailure blocks, and
                // each one hides the progress bar.
                singleVinLeadFormFragmentViewModel.submitVehicleInterestFormPrompt(vehicleInterestForm)
                    .onSuccess()
                    {
                        mainAppBarProgressBar.gone()
                        navController.navigateSafely(SingleVinLeadFormFragmentDirections.actionSingleVinLeadFormFragmentToSingleVinLeadFormConfirmationModal())
                        navController.popBackStack()
                    }.onFailure()
                    {
                        mainAppBarProgressBar.gone()
                        // The view is read with a safe call because it may already be destroyed
                        // when the result arrives; the message text comes from the shared helper
                        // using the current context.
                        view?.findViewById<ConstraintLayout>(R.id.singleVinLeadForm_root).snackbar(getOopsSomethingWentWrongPleaseTryAgain(context))
                    }
            }
        }
    } // fun onViewCreated(view: View, savedInstanceState: Bundle?)

    /**
     * No work beyond the superclass.
     */
    override fun onDestroyView()
    {
        super.onDestroyView()

    } // fun onDestroyView()
}
