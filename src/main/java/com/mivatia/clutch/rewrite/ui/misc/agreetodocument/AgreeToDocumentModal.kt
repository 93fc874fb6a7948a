/*
 * Shows a document passed in through navigation arguments in a bottom sheet that cannot be
 * dismissed, and lets the user agree to it. Once the view exists, the sheet is locked open. Peek
 * height and scroll padding are set after layout. The view model's network-call flag and the
 * shared insets drive the UI, and the document's text fills the fields. Tapping agree sends the
 * document id through the view model. Success refreshes the account info and dismisses the sheet,
 * while failure shows a snackbar.
 */
package com.mivatia.clutch.rewrite.ui.misc.agreetodocument

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.modal_agree_to_document.*
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AgreeToDocumentModal : BaseClientBottomSheetDialog(R.layout.modal_agree_to_document) {

    override val logTag = "AgreeToDocument"

    private val args by navArgs<AgreeToDocumentModalArgs>()

    /**
     * Reads the navigation args only on first use, which is inside onViewCreated.
     */
    private val document by lazy { args.document }

    private val agreeToDocumentViewModel by viewModels<AgreeToDocumentViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        expandBottomSheet()
        // Together with the next two lines, this stops the sheet from collapsing, being dragged
        // away or being cancelled. The only dismissal is the success path of the agree button.
        behavior.skipCollapsed = true
        behavior.isHideable = false
        isCancelable = false
        // Hand the view's measured height to the sheet behavior once it has been laid out
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            behavior.peekHeight = view.measuredHeight
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself, so the peek height is set once, on the first
                    // layout pass after the view was not yet laid out.
                    v.removeOnLayoutChangeListener(this)
                    behavior.peekHeight = view.measuredHeight
                }
            })
        }

        // Show progress and disable the agree button while a network call is active
        agreeToDocumentViewModel.networkCallActive watch { networkCallActive ->
            agreeToDocument_bottomDivider.gone(networkCallActive)
            agreeToDocument_progressBar.visible(networkCallActive)
            // Keeps the button disabled while a request runs, so repeated taps cannot send
            // overlapping agree calls.
            agreeToDocument_agree.isEnabled = !networkCallActive
        }

        // Only the top inset is applied, as top padding on the root.
        viewModel.topToBottomInsetPair watch { top, _ ->
            agreeToDocument_root.setPadding(top = top)
        }

        if (ViewCompat.isLaidOut(agreeToDocument_agreeWrapper) && !agreeToDocument_agreeWrapper.isLayoutRequested) {
            // The bottom padding equals the agree wrapper's height plus 16 converted with toPx, so
            // the end of the scroll content is not hidden behind the wrapper. For example, a 120px
            // wrapper plus a 32px result gives 152px of padding.
            agreeToDocument_scrollView.setPadding(bottom = agreeToDocument_agreeWrapper.measuredHeight + agreeToDocument_agreeWrapper.context.toPx(16))
        } else {
            agreeToDocument_agreeWrapper.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    agreeToDocument_scrollView.setPadding(bottom = v.measuredHeight + v.context.toPx(16))
                }
            })
        }

        agreeToDocument_header.text = document.header
        // Hides the summary title whenever the summary is null or blank, matching how the next
        // line hides the summary itself.
        agreeToDocument_summaryTitle.gone(document.summary.isNullOrBlank())
        agreeToDocument_summary.setTextOrGone(document.summary)
        agreeToDocument_footer.text = document.footer

        agreeToDocument_openTermsLink.setTextOrGone(document.documentLinkText)
        agreeToDocument_openTermsLink.onClick {
            context.openLink(document.documentLink)
        }

        agreeToDocument_agree.text = document.buttonText
        agreeToDocument_agree.onClick {
            // Keeps the clicked view for the snackbar, because inside launch `this` refers to the
            // coroutine scope.
            val v = this
            viewLifecycleOwner.lifecycleScope.launch {
                // Without a document id, the tap does nothing and shows nothing.
                val documentId = document.documentId ?: return@launch
                // The call runs with NonCancellable, so the agree request itself finishes even if
                // the view's lifecycle scope is cancelled partway through.
                val result = withContext(BKG + NonCancellable) { agreeToDocumentViewModel.agreeToDocument(documentId) }
                // On failure, the snackbar shows the server message, or a generic error string
                // when the message is null.
                result.onSuccess {
                    viewModel.accountInfo.refreshData()
                    forceDismissAllowingStateLoss()
                }.onFailureWithMessage { message ->
                    v.snackbar(message ?: context.strings[R.string.oops_something_went_wrong])
                }
            }
        }
    }

}
