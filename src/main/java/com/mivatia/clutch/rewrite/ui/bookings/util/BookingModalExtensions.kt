/*
 * Shows a bottom-sheet dialog listing a booking's rules and suspends the caller until the user
 * confirms or cancels, returning whether to proceed. Null rules return true at once. Each rule row
 * adds or removes its id in a local list, and once every rule id is present the confirmation text
 * and button appear. Tapping the button dismisses the sheet and sends the agreed ids through the
 * view model. The caller resumes with true on success, or false on failure or cancel.
 */
package com.mivatia.clutch.rewrite.ui.bookings.util

import android.animation.LayoutTransition
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.SimpleRule
import com.mivatia.clutch.rewrite.data.models.SimpleRules
import com.mivatia.clutch.rewrite.ui.bookings.BookingDetailModal
import com.mivatia.clutch.rewrite.ui.bookings.BookingDetailViewModel
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.toast
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Show the simple rules for this booking, only if they haven't already been accepted
 */
suspend fun showSimpleRulesIfNotAccepted(
        context: Context,
        rules: SimpleRules?,
        model: BookingDetailViewModel
): Boolean = if (rules == null) true else suspendCancellableCoroutine { continuation ->
    val agreedToRules = arrayListOf<String>()
    // The continuation is not resumed by this coroutine; it is resumed later from the cancel
    // listener or the button's result callbacks.
    GlobalScope.launch(UI) {
        // Back press or an outside tap resumes with false; the isActive guard skips the resume
        // once the continuation has finished, because resuming twice throws.
        val simpleRulesModal = BottomSheetDialog(context).apply { setOnCancelListener { if (continuation.isActive) continuation.resume(false) } }
        // construct
        simpleRulesModal.setContentView(R.layout.dialog_simple_rules)
        // The layout transition animates the confirmation views appearing and disappearing; not
        // animating the parent hierarchy keeps the animation within this layout.
        simpleRulesModal.findViewById<ConstraintLayout>(R.id.simpleRules_constraint)!!.apply {
            val transition = LayoutTransition()
            transition.setAnimateParentHierarchy(false)
            layoutTransition = transition
        }
        simpleRulesModal.findViewById<TextView>(R.id.simpleRules_title).setTextOrGone(rules.title)
        simpleRulesModal.findViewById<TextView>(R.id.simpleRules_blurb).setTextOrGone(rules.blurb)
        simpleRulesModal.findViewById<TextView>(R.id.simpleRules_confirmationTitle)!!.text = rules.confirmationTitle
        // LinkMovementMethod makes links in the confirmation blurb respond to taps.
        simpleRulesModal.findViewById<TextView>(R.id.simpleRules_confirmationBlurb)!!.apply {
            text = rules.confirmationBlurb
            movementMethod = LinkMovementMethod()
        }
        simpleRulesModal.findViewById<Button>(R.id.simpleRules_next)!!.text = rules.confirmationButtonText
        // dismiss() does not fire the cancel listener, so the only resume on this path comes from
        // the agreeToRules result.
        simpleRulesModal.findViewById<Button>(R.id.simpleRules_next).onClick {
            simpleRulesModal.dismiss()
            GlobalScope.launch(BKG) {
                model.agreeToRules(agreedToRules).onSuccess {
                    continuation.resume(true)
                }.onFailureWithMessage { errorMsg ->
                    continuation.resume(false)
                    context.toast(errorMsg ?: getOopsSomethingWentWrongPleaseTryAgain(simpleRulesModal.context))
                }
            }
        }

        // The adapter is a delegated property, first read when it is attached to the recycler
        // below.
        val adapter by genericAdapter<BookingDetailModal.SimpleRuleViewHolder, SimpleRule> {
            BookingDetailModal.SimpleRuleViewHolder(it) { (isAgreed, ruleId) ->
                if (isAgreed) agreedToRules.add(ruleId) else agreedToRules.remove(ruleId)
                // Example: with rules a and b, ticking a gives [a], which is not all; ticking b
                // gives [a, b], which is all, so the confirmation shows; unticking a hides it
                // again.
                val allRuleIds = rules.rules.map { it.id }
                val hasAgreedToAll = agreedToRules.containsAll(allRuleIds)

                // Show the confirmation title, blurb and button
                simpleRulesModal.findViewById<TextView>(R.id.simpleRules_confirmationTitle).visible(hasAgreedToAll)
                simpleRulesModal.findViewById<TextView>(R.id.simpleRules_confirmationBlurb).visible(hasAgreedToAll)
                simpleRulesModal.findViewById<Button>(R.id.simpleRules_next).visible(hasAgreedToAll)

                // set the dialog size to expanded and scroll to bottom
                if (hasAgreedToAll) {
                    // Expanding the sheet and scrolling to the bottom brings the newly shown
                    // confirmation button into view.
                    simpleRulesModal.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    simpleRulesModal.findViewById<NestedScrollView>(R.id.simpleRules_scrollView)!!.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
        simpleRulesModal.findViewById<RecyclerView>(R.id.simpleRules_recycler)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Items are set after the adapter is attached so the rows are bound with their agree
        // callbacks in place.
        adapter.setItems(rules.rules.toList())
        simpleRulesModal.show()
    }
}
