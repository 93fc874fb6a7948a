/*
 * Lists terms in a RecyclerView, each row showing a description with a link and an accept toggle.
 * A tap on the toggle builds a new acceptedTermIds list, whose setter redraws all rows, then
 * passes that list to the listener. The caller fills terms directly.
 */
package com.mivatia.registration.ui.registration.termsandconditions.adapter

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivatia.registration.R
import com.mivatia.registration.data.model.RegistrationModel
import com.mivatia.registration.data.model.Term
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.layouts
import com.mivatia.shared.util.extensions.onClick
import com.google.android.material.button.MaterialButton

internal class TermsAndConditionsAdapter(
    private val registrationModel: RegistrationModel?,
    private val termAcceptedListener: (acceptedTermIds: List<String>) -> Unit
) : RecyclerView.Adapter<TermRowVH>() {

    /**
     * The list is replaced rather than mutated, so every change goes through this setter and
     * refreshes all rows.
     */
    var acceptedTermIds: List<String> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    val terms = mutableListOf<Term>()

    override fun getItemCount() = terms.size

    override fun onBindViewHolder(holder: TermRowVH, index: Int) {
        holder.itemView.apply {
            val term = terms[index]
            // Rows whose term has no id get no text or click handlers in this binding.
            val id = term.id ?: return@apply
            val isAccepted = acceptedTermIds.contains(id)

            findViewById<TextView>(R.id.termRow_text).apply {
                text = descriptionWithMetaData(term, registrationModel)
                onClick { holder.itemView.context.openLink(term.link) }
            }
            findViewById<MaterialButton>(R.id.termRow_accept).apply {
                isChecked = isAccepted
                text = if (isAccepted) {
                    holder.stringAccepted
                } else {
                    holder.stringAccept
                }
                onClick {
                    // isAccepted is captured at bind time; because the setter rebinds every row,
                    // the next tap sees the updated state. Only accepting is tracked.
                    acceptedTermIds = if (isAccepted) {
                        acceptedTermIds - id
                    } else {
                        Logger.track("RegisterTermsAccepted", "AgreementId" to id)
                        acceptedTermIds + id
                    }
                    termAcceptedListener(acceptedTermIds)
                }
            }
        }
    }

    /**
     * Assumes the layouts lookup has an entry for term_row; a missing entry throws at the !!
     * operator.
     */
    override fun onCreateViewHolder(parent: ViewGroup, index: Int) = TermRowVH(parent.context.layouts[R.layout.term_row]!!(parent))
}
