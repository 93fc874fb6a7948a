/*
 * Lets the user enter benefit codes, sends each one to the server for validation along with the
 * codes already accepted, and shows accepted and rejected codes in two lists. Typing enables the
 * apply button. Applying launches validateBenefitCodes on the view's coroutine scope. The response
 * is split into valid and invalid codes. The invalid list is always replaced, while the valid list
 * is replaced only when an accepted code was revoked or nothing came back invalid. setUp must run
 * before applying. validBenefitCodes and the valid adapter's items are separate lists kept in step
 * by index, and every change to them is reported through validBenefitCodesChanged.
 */
package com.mivatia.clutch.rewrite.ui.misc.benefitcodes

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BenefitCode
import com.mivatia.clutch.rewrite.data.models.BenefitConflict
import com.mivatia.clutch.rewrite.data.models.BenefitDetail
import com.mivatia.clutch.rewrite.data.models.ValidateBenefitCodes
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.customview.ViewCoroutineScope
import com.mivatia.registration.data.ProductType
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible

import kotlinx.android.synthetic.main.benefit_codes_view.view.*
import kotlinx.android.synthetic.main.benefit_details_row.view.*
import kotlinx.android.synthetic.main.invalid_benefit_row.view.*
import kotlinx.android.synthetic.main.valid_benefit_row.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BenefitCodesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), ViewCoroutineScope {

    /**
     * Job behind the ViewCoroutineScope that validation requests are launched in; it is cancelled
     * in onDetachedFromWindow.
     */
    override var job: Job = Job()

    /**
     * Stays null until setUp runs; while it is null, validateBenefitCodes returns without sending
     * a request.
     */
    private var productType: ProductType? = null

    // ── Adapters ───────────────────────────────────────────────────────

    private val validBenefitCodesAdapter: GenericAdapter<ValidBenefitCodesViewHolder, BenefitCode>
            by genericAdapter { ValidBenefitCodesViewHolder(it) }

    /**
     * Holds only the rejected codes from the latest validation response and is replaced whole on
     * each response.
     */
    private val invalidBenefitCodesAdapter: GenericAdapter<InvalidBenefitCodesViewHolder, BenefitCode>
            by genericAdapter { InvalidBenefitCodesViewHolder(it) }

    // ── State ──────────────────────────────────────────────────────────

    private val validBenefitCodes: MutableList<BenefitCode> = mutableListOf()

    /**
     * Receives the live validBenefitCodes list, not a copy, so a caller that keeps the reference
     * will see later changes to it.
     */
    var validBenefitCodesChanged: (List<BenefitCode>) -> Unit = {}

    /**
     * Returns a fresh copy, so callers cannot change the internal list through it.
     */
    val validatedCodes: List<BenefitCode>
        get() = validBenefitCodes.toList()

    init {
        // The layouts lookup returns a nullable inflater, so the !! throws if none is registered
        // for this layout.
        val view = context.layouts[R.layout.benefit_codes_view]!!(this)
        addView(view)

        // Valid benefit codes
        benefitCodes_validBenefitCodes.layoutManager = LinearLayoutManager(context)
        benefitCodes_validBenefitCodes.adapter       = validBenefitCodesAdapter

        // Invalid benefit codes
        benefitCodes_invalidBenefitCodes.layoutManager = LinearLayoutManager(context)
        benefitCodes_invalidBenefitCodes.adapter       = invalidBenefitCodesAdapter

        // Edit text changed — enable/disable apply button
        benefitCodes_editText.onTextChanged { text ->
            benefitCodes_applyButton.isEnabled = text.isNotNullOrEmpty()
        }

        // Apply button
        benefitCodes_applyButton.onClick { button ->
            val currentCode = this@BenefitCodesView.benefitCodes_editText.getText()
                ?.trim()
                ?.toString()
                ?: return@onClick

            // The accepted codes are sent with the new one. The valid part of the response
            // replaces the whole accepted list, so accepted codes missing from the response would
            // drop out of it.
            val otherCodes = validatedCodes.map { it.currentCode }

            validateBenefitCodes(currentCode, otherCodes)

            // Cleared only after the request has copied the code; clearing also fires the text
            // listener, which disables the apply button again.
            this@BenefitCodesView.benefitCodes_editText.setText("")
            button.hideKeyboard()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job.cancel()
    }

    // ── Public API ────────────────────────────────────────────────────

    fun setUp(
        productType: ProductType,
        cachedCodes: List<BenefitCode>,
        validBenefitCodesChanged: (List<BenefitCode>) -> Unit,
    ) {
        this.productType          = productType
        this.validBenefitCodesChanged = validBenefitCodesChanged

        validBenefitCodes.clear()
        validBenefitCodes.addAll(cachedCodes)
        // The adapter gets its own copy. deleteBenefitCode relies on both lists keeping the same
        // order so that one index fits both.
        validBenefitCodesAdapter.setItems(validBenefitCodes.toMutableList())
        // Called even when cachedCodes is empty, so the listener always starts from the restored
        // state.
        validBenefitCodesChanged(validBenefitCodes)
    }

    // ── Private helpers ───────────────────────────────────────────────

    private fun deleteBenefitCode(currentCode: String) {
        // Searches by code value, not by row position, so with duplicate codes only the first
        // match is removed; an unknown code changes nothing.
        val index = validBenefitCodesAdapter.items.indexOfFirst {
            it.currentCode == currentCode
        }
        if (index < 0) return

        validBenefitCodesAdapter.items.removeAt(index)
        // Same index in both lists: with [A, B, C], deleting B removes index 1 from each, and
        // notifyItemRemoved(1) updates just that row.
        validBenefitCodes.removeAt(index)
        validBenefitCodesChanged(validBenefitCodes)
        validBenefitCodesAdapter.notifyItemRemoved(index)
    }

    private fun validateBenefitCodes(
        currentCode: String,
        previousAddedBenefitCodes: List<String>,
    ) {
        // Captured into a local so the coroutine works with a non-null value even if setUp changes
        // the field later.
        val productType = productType ?: return

        launch {
            val params  = ValidateBenefitCodes(
                currentCode,
                previousAddedBenefitCodes.toList(),
                productType,
            )
            val request = ClutchService.validateBenefitCodes(params)

            // A null result or a null benefitCodes list ends the update silently, leaving both
            // lists as they were.
            request.onSuccess { result ->

                val (valid, invalid) = result?.benefitCodes
                    ?.partition { it.conflict == null }
                    ?: return@onSuccess

                // Previously validated codes that came back as not found or expired
                val previousCodes = validatedCodes.map { it.currentCode }
                // Example: A was accepted earlier, and the response lists A as invalid with
                // EXPIRED_CODE. A counts as revoked, so the valid list below is rebuilt without
                // it. If only the new code is invalid, for any reason, nothing is revoked and the
                // valid list stays as it was.
                val revokedCodes  = invalid
                    .filter { it.currentCode in previousCodes }
                    .filter {
                        val type = it.conflict?.invalidCodeType
                        type == BenefitConflict.InvalidCodeType.CODE_NOT_FOUND ||
                                type == BenefitConflict.InvalidCodeType.EXPIRED_CODE
                    }

                // Populate invalid section
                invalidBenefitCodesAdapter.setItems(invalid.toMutableList())

                // Update valid list when a previous code was revoked or nothing is invalid
                if (revokedCodes.isNotEmpty() || invalid.isEmpty()) {
                    // When this branch is skipped, valid entries in the response are not applied,
                    // so detail changes the server returns for accepted codes are not shown.
                    validBenefitCodes.clear()
                    validBenefitCodes.addAll(valid)
                    validBenefitCodesAdapter.setItems(validBenefitCodes.toMutableList())
                    validBenefitCodesChanged(validBenefitCodes)
                }

                // Show divider between valid/invalid sections only when both exist
                benefitCodes_divider.visible(invalid.isNotEmpty() && validatedCodes.isNotEmpty())
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Inner view holders
    // ─────────────────────────────────────────────────────────────────

    internal inner class ValidBenefitCodesViewHolder(parent: ViewGroup)
        : BaseViewHolder<BenefitCode>(parent, R.layout.valid_benefit_row) {

        /**
         * Each valid row owns a nested adapter listing that code's benefit details.
         */
        private val benefitsDetailsAdapter: GenericAdapter<BenefitDetailsViewHolder, BenefitDetail>
                by genericAdapter { BenefitDetailsViewHolder(it) }

        init {
            itemView.validBenefitRow_details.layoutManager = LinearLayoutManager(context)
            itemView.validBenefitRow_details.adapter       = benefitsDetailsAdapter
        }

        override fun bind(data: BenefitCode) {
            itemView.validBenefitRow_currentCode.text = data.currentCode
            benefitsDetailsAdapter.setItems(
                data.benefitDetails.orEmpty().toMutableList()
            )
            // The listener is set again on every bind, so a recycled row deletes the code it
            // currently shows.
            itemView.validBenefitRow_delete.onClick {
                deleteBenefitCode(data.currentCode)
            }
        }
    }

    private inner class InvalidBenefitCodesViewHolder(parent: ViewGroup)
        : BaseViewHolder<BenefitCode>(parent, R.layout.invalid_benefit_row) {

        override fun bind(data: BenefitCode) {
            itemView.invalidBenefitRow_currentCode.text = data.currentCode
            // A missing conflict or a missing failure message is passed to setTextOrGone as null.
            itemView.invalidBenefitRow_message.setTextOrGone(data.conflict?.failureMessage)
        }
    }

    internal inner class BenefitDetailsViewHolder(parent: ViewGroup)
        : BaseViewHolder<BenefitDetail>(parent, R.layout.benefit_details_row) {

        override fun bind(data: BenefitDetail) {
            itemView.benefitDetails_detail.text = data.detail

            // Recurrence and expiration use the same format string; a null value is passed through
            // as null instead of being formatted.
            itemView.benefitDetails_recurrenceOpt.setTextOrGone(
                data.recurrenceOpt?.let {
                    itemView.context.formattedStrings[R.string.benefits_arrow_with_string](it)
                }
            )
            itemView.benefitDetails_expirationOpt.setTextOrGone(
                data.expirationOpt?.let {
                    itemView.context.formattedStrings[R.string.benefits_arrow_with_string](it)
                }
            )
        }
    }
}
