/*
 * Fills one past_referral_row view with a ReferralContact's name, status and credits, one TextView
 * each, every value going through setTextOrGone.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

import android.view.ViewGroup
import android.widget.TextView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ReferralContact
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.setTextOrGone

class ReferralViewHolder(parent: ViewGroup) : BaseViewHolder<ReferralContact>(parent,
    R.layout.past_referral_row) {
  override fun bind(data: ReferralContact) {
    itemView.findViewById<TextView>(R.id.pastReferralRow_name).setTextOrGone(data.contactName)
    itemView.findViewById<TextView>(R.id.pastReferralRow_status).setTextOrGone(data.status)
    // The safe call turns credits into text only when it is non-null. The result passes through
    // orNull before reaching setTextOrGone.
    itemView.findViewById<TextView>(R.id.pastReferralRow_credits).setTextOrGone(data.credits?.toString().orNull())
  }
}
