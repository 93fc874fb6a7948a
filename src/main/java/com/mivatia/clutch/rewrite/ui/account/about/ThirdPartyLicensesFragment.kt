/*
 * Shows the app's third-party libraries as a scrolling list, with the license each one uses;
 * tapping a row opens that license's text link. When the view is created, onViewCreated sets up
 * the RecyclerView and hands it the fixed LICENSES list of (library name, License) pairs.
 * ThirdPartyLicenseViewHolder then turns each pair into one row. The companion list is the only
 * data source, so nothing is loaded or updated later.
 */
package com.mivatia.clutch.rewrite.ui.account.about

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import kotlinx.android.synthetic.main.fragment_third_party_licenses.*
import kotlinx.android.synthetic.main.third_party_license_row.view.*

class ThirdPartyLicensesFragment : BaseMainFragment(R.layout.fragment_third_party_licenses) {

    override val logTag: String = "ThirdPartyLicenses"

    // Delegated property: the factory lambda builds one ThirdPartyLicenseViewHolder for each row,
    // from the parent ViewGroup it is given.
    private val thirdPartyLicensesAdapter by genericAdapter { ThirdPartyLicenseViewHolder(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A RecyclerView lays out no rows until it has a layout manager, so this must be set
        // before the list can show anything.
        thirdPartyLicenses_list.layoutManager = LinearLayoutManager(context)
        thirdPartyLicenses_list.addDividers()
        thirdPartyLicenses_list.adapter = thirdPartyLicensesAdapter

        // The items are set once, here, from the static list, so rows appear in the same order as
        // in LICENSES.
        thirdPartyLicensesAdapter.setItems(LICENSES)
    }

    // Holds the license's display name and the URL that opens when its row is tapped. Apache_2_0
    // is one shared instance that several libraries reuse.
    data class License(val name: String, val link: String) {
        companion object {
            val Apache_2_0 = License("Apache 2.0", "https://www.apache.org/licenses/LICENSE-2.0.txt")
        }
    }

    class ThirdPartyLicenseViewHolder(parent: ViewGroup) :
        BaseViewHolder<Pair<String, License>>(parent, R.layout.third_party_license_row) {

        /**
         * Fills the row from one (library name, License) pair. setTextOrGone is used for both
         * labels.
         */
        override fun bind(data: Pair<String, License>) {
            itemView.thirdPartyLicenseRow_libraryName.setTextOrGone(data.first)
            // The license name is placed into the licensed_under_x format string. For example,
            // "Apache 2.0" fills the single argument of that resource.
            itemView.thirdPartyLicenseRow_licenseName.setTextOrGone(
                context.formattedStrings[R.string.licensed_under_x](data.second.name)
            )
            // The click handler is set again on every bind, so a recycled row always opens the
            // link of the item it shows now.
            itemView.onClick {
                context.openLink(data.second.link)
            }
        }
    }

    companion object {
        /**
         * The order here is the order on screen. The same License value may appear more than once,
         * as Apache_2_0 does.
         */
        private val LICENSES = listOf(
            "Google Gson" to License.Apache_2_0,
            "Paper" to License.Apache_2_0,
            "OkHttp" to License.Apache_2_0,
            "Glide" to License("Google As Is License", "https://raw.githubusercontent.com/bumptech/glide/master/LICENSE"),
            "Glide Transformations" to License.Apache_2_0,
            "Segment Analytics" to License("MIT", "https://raw.githubusercontent.com/segmentio/analytics-android/master/LICENSE.md"),
            "Branch" to License("MIT", "https://raw.githubusercontent.com/BranchMetrics/android-branch-deep-linking-attribution/master/License.txt"),
            "Intercom" to License.Apache_2_0
        )
    }
}
