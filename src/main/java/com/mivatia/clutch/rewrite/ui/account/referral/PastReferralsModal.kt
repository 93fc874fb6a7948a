/*
 * Shows a bottom-sheet dialog listing the contacts in the ReferralPackage it receives as a
 * navigation argument, and puts that package's no-referral text into a text view. The adapter
 * comes from the genericAdapter delegate, which is given a lambda that builds a ReferralViewHolder
 * from its argument. onViewCreated sets the list's layout manager, dividers and adapter before
 * handing the adapter its items.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ReferralContact
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.shared.ui.base.GenericAdapter
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.addDividers
import kotlinx.android.synthetic.main.modal_past_referrals.*

class PastReferralsModal : BaseClientBottomSheetDialog(R.layout.modal_past_referrals) {
    override val dialogFullHeight = false
    override val logTag = "PastReferrals"
    override var darkStatusBarIcons = true

    private val pastReferralsAdapter: GenericAdapter<ReferralViewHolder, ReferralContact> by genericAdapter { ReferralViewHolder(it) }

    // navArgs reads the fragment's arguments into PastReferralsModalArgs on first access, so the
    // required referralPackage must be present when the dialog is opened.
    private val args by navArgs<PastReferralsModalArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text is set whether or not the package has any contacts.
        pastReferrals_noReferralsText.text = args.referralPackage.noReferralText
        pastReferrals_list.run {
            layoutManager = LinearLayoutManager(this@PastReferralsModal.context)
            addDividers()
            adapter = pastReferralsAdapter
        }
        // Items are passed only after the adapter is attached to the list; toList turns
        // referredContacts into a List first.
        pastReferralsAdapter.setItems(args.referralPackage.referredContacts.toList())
    }

}
