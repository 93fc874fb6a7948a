/*
 * Shows the upload instructions for the document type passed in the navigation args, then lets the
 * user pick a file and upload it. onViewCreated fetches the instructions from ClutchService, fills
 * in the title, the button text and a numbered list, and wires the button to a system file picker.
 * The picker's result comes back through onActivityResult under PICKFILE_RESULT_CODE. When a file
 * is picked, the uploading UI replaces the main UI while a background job reads the content and
 * sends it. uploadJob is shared with onBackPressed and onDestroyView, which both cancel it.
 */
package com.mivatia.clutch.rewrite.ui.misc.uploaddoc

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.UploadDocInstruction
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgainLater
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.rangeTo
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.card.MaterialCardView

import kotlinx.android.synthetic.main.fragment_upload_document.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UploadDocumentFragment : BaseMainFragment(R.layout.fragment_upload_document) {

    /**
     * documentType from these args is used both to fetch the instructions and as the document type
     * of the upload.
     */
    private val args by navArgs<UploadDocumentFragmentArgs>()

    override val logTag = "UploadDocument"
    private val instructionsAdapter by genericAdapter({
        InstructionVH(it)
    })

    /**
     * Each row is bound from a pair of a 1-based position and an instruction; for the pair (2,
     * instruction), "2" is formatted into the item-number string resource.
     */
    class InstructionVH(parent: ViewGroup) :
        BaseViewHolder<Pair<Int, UploadDocInstruction>>(parent, R.layout.upload_document_instruction_row) {
        override fun bind(data: Pair<Int, UploadDocInstruction>) {
            itemView.findViewById<TextView>(R.id.uploadDocumentInstructionRow_number)?.text =
                context.formattedStrings[R.string.document_upload_instruction_item_number](data.first.toString())
            itemView.findViewById<TextView?>(R.id.uploadDocumentInstructionRow_title).setTextOrGone(data.second.text)
            itemView.findViewById<TextView?>(R.id.uploadDocumentInstructionRow_linkName)
                .setTextOrGone(data.second.linkName)
            // Tapping anywhere on the card opens the instruction's linkUrl, whether or not a link
            // name is shown.
            itemView.findViewById<MaterialCardView>(R.id.uploadDocumentInstructionRow_cardView)
                .onClick {
                    context.openLink(data.second.linkUrl)
                }
        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uploadDocument_instructions?.layoutManager =
            LinearLayoutManager(context)
        uploadDocument_instructions?.adapter =
            instructionsAdapter

        // CHANGING makes the container animate when its children change size as content arrives,
        // not only when views are added or removed.
        uploadDocument_mainUi?.apply {
            layoutTransition = LayoutTransition().apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        }

        viewModel.launch {
            // The instructions are only rendered inside onSuccess and when info is non-null, so
            // the screen keeps its layout defaults otherwise.
            ClutchService.getUploadInstructions(args.documentType).onSuccess { info ->
                info?.let {

                    uploadDocument_title.setTextOrGone(info.title)
                    uploadDocument_upload?.text = info.nextStep?.linkText

                    uploadDocument_upload?.text = info.nextStep?.linkText
                    // Null instructions become an empty list, and each index is shifted by one, so
                    // three instructions are numbered 1, 2 and 3.
                    instructionsAdapter.setItems((info.instructions ?: emptyList()).mapIndexed { index, uploadDocInstruction ->
                        Pair(index + 1, uploadDocInstruction)
                    }.toMutableList())
                    // The click listener is attached only after the instructions load, so the
                    // button does nothing before then.
                    uploadDocument_upload.onClick {
                        this@UploadDocumentFragment.startActivityForResult(
                            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").apply {
                                putExtra(Intent.EXTRA_MIME_TYPES, (info.acceptedContentTypes ?: emptyList()).toTypedArray())
                            },
                            PICKFILE_RESULT_CODE
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the picker request is handled here, and every other request code goes to super; a
        // cancelled pick leaves the main UI unchanged.
        when (requestCode) {
            PICKFILE_RESULT_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    uploadDocument_mainUi.gone()
                    uploadDocument_uploadingUi.visible()

                    // The job is kept in uploadJob so that a back press or view destruction can
                    // cancel it.
                    uploadJob = GlobalScope.launch(BKG) {

                        // runCatching turns an exception in either lookup into null; a null type
                        // is passed on as it is, but a null stream fails the upload.
                        val type = data?.data?.let { runCatching { context?.contentResolver?.getType(it) }.getOrNull() }
                        val inputStream =
                            data?.data?.let { runCatching { context?.contentResolver?.openInputStream(it) }.getOrNull() }

                        if (inputStream == null) {
                            uploadFailed(getOopsSomethingWentWrongPleaseTryAgain(context))
                            return@launch
                        } else
                            inputStream.use {
                                suspendWithMinTime {
                                    ClutchService.uploadDocument(args.documentType, type, inputStream.readBytes())
                                }
                                    .onSuccess {

                                        uploadDocument_uploadingProgress
                                            .gone()
                                        uploadDocument_uploadingText.gone()
                                        uploadDocument_uploadingDoneText
                                            .visible()

                                        // The done message stays on screen for 2500 ms before
                                        // navigating up.
                                        delay(2500)

                                        navController.navigateUp()
                                    }
                                    .onFailureWithMessage {
                                        // Shows the server's message when there is one, otherwise
                                        // the generic try-again-later text.
                                        uploadFailed(it.orElse(getOopsSomethingWentWrongPleaseTryAgainLater(context)))
                                    }
                            }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Holds only the most recently started upload.
     */
    private var uploadJob: Job? = null

    /**
     * Called from the upload job; it restores the main UI, hides the uploading UI and shows the
     * error in a snackbar, all inside a UI.rangeTo block.
     */
    private suspend fun uploadFailed(errorMessage: String) {
        UI.rangeTo {
            uploadDocument_mainUi.visible()
            uploadDocument_uploadingUi.gone()
            uploadDocument_mainUi
                .snackbar(errorMessage)
        }
    }

    /**
     * Cancels any running upload and returns true on every back press.
     */
    override suspend fun onBackPressed(): Boolean {
        uploadJob?.cancel()
        return true
    }

    companion object {
        /**
         * Request code that ties the picker launch to its result.
         */
        const val PICKFILE_RESULT_CODE = 3501
    }

    /**
     * Cancels the upload before the views are torn down, so the job's view updates stop once the
     * view is destroyed.
     */
    override fun onDestroyView() {
        uploadJob?.cancel()
        super.onDestroyView()
    }
}
