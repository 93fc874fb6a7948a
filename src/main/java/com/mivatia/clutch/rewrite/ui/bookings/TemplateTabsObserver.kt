/*
 * Rebuilds the page-indicator tabs whenever the template adapter reports a full data change. It
 * clears the TabLayout, then makes one tab per adapter item, giving each a zero-size custom view.
 * It adds the tabs unselected, hides the layout when there is at most one page, and posts a
 * refresh of the visible template.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.gone
import com.google.android.material.tabs.TabLayout

class TemplateTabsObserver(
    private val modal: BookingDetailModal
) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        modal.requireView()
            .findViewById<TabLayout>(R.id.bookingDetail_templatesPagerTabLayout)
            .removeAllTabs()
        // The count is read after clearing, so three adapter items yield exactly three fresh tabs.
        val pageCount = modal.bookingTemplateAdapter.itemCount
        val tabs = mutableListOf<TabLayout.Tab>()
        for (index in 0 until pageCount) {
            tabs.add(
                modal.requireView()
                    .findViewById<TabLayout>(R.id.bookingDetail_templatesPagerTabLayout)
                    .newTab()
            )
        }
        val newTabs = mutableListOf<TabLayout.Tab>()
        tabs.forEach { tab ->
            val tabView = View(modal.context)
            // A 0×0 size makes each custom view take no space, so the tabs serve only as
            // indicators.
            tabView.layoutParams = LinearLayout.LayoutParams(0, 0)
            // The parent tab view exists only after layout, so clicks and focus on it are disabled
            // then, which keeps users from tapping tabs.
            tabView.doOnLayout {
                (tabView.parent as? View)?.isClickable = false
                (tabView.parent as? View)?.isFocusable = false
            }
            tab.setCustomView(tabView)
            newTabs.add(tab)
        }
        // Tabs are added with selection off, so building the strip selects no tab.
        newTabs.forEachIndexed { _, tab ->
            modal.requireView()
                .findViewById<TabLayout>(R.id.bookingDetail_templatesPagerTabLayout)
                .addTab(tab, false)
        }
        val tabLayoutId = R.id.bookingDetail_templatesPagerTabLayout
        // With 0 or 1 pages the tab strip is hidden; with 2 or more it is shown.
        modal.requireView()
            .findViewById<TabLayout>(tabLayoutId)
            .gone(pageCount <= 1)
        modal.requireView()
            .findViewById<TabLayout>(tabLayoutId)
            .post {
                modal.refreshCurrentVisibleTemplate()
            }
    }
}
