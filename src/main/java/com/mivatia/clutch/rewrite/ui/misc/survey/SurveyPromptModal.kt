/*
 * Bottom-sheet prompt for a survey. It reads the Survey from its navigation arguments, fills the
 * title, body and button from it, and pads the root by the top inset from the shared view model.
 * The button opens the survey screen with the same Survey and dismisses the sheet, while the
 * toolbar icon only dismisses it. Dismissal goes through onDismiss, which records that the
 * onboarding survey was dismissed.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.setTextOrGone
import kotlinx.android.synthetic.main.modal_survey_prompt.*

class SurveyPromptModal : BaseClientBottomSheetDialog(R.layout.modal_survey_prompt) {

    override val logTag = "OnboardingSurveyPrompt"

    override var darkStatusBarIcons = false
    override val backgroundColorOverrideAttr = R.attr.primaryActionColor

    override val dialogFullHeight: Boolean = true

    // The Survey comes from the navigation arguments, and reading args throws if they are absent.
    private val args: SurveyPromptModalArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //expand bottom sheet
        view.post { expandBottomSheet() }

        //padding
        viewModel.topToBottomInsetPair.watch { top, _ -> surveyPrompt_root.setPadding(top = top) }

        //text
        surveyPrompt_title.setTextOrGone(args.survey.surveyPromptTitle)
        surveyPrompt_body.setTextOrGone(args.survey.surveyPromptBody)

        //button
        surveyPrompt_button.run {
            text = args.survey.surveyPromptButton
            onClick {
                val navc = navController
                // Passes the same Survey on, then dismisses this sheet, which also triggers
                // onDismiss.
                navc.navigateSafely(SurveyPromptModalDirections.actionSurveyPromptModalToSurveyFragment(args.survey))

                dismiss()
            }
        }

        //toolbar icon tint and close
        toolbar?.navigationIcon?.setTint(view.context.attrs[R.attr.colorOnPrimary]!!.data)
        toolbar?.setNavigationOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The flag is set before calling super so it is recorded as part of the dismissal.
        viewModel.onboardingSurveyDismissed = true
        super.onDismiss(dialog)
    }
}
