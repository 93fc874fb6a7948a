/*
 * onViewAdded captures the RecyclerView child and the one other child, and throws on a second of
 * either kind. A layout change listener on the RecyclerView moves dataObserver onto whatever
 * adapter is current, and each observed insert, remove or full change re-evaluates visibility.
 * updateEmptyStateVisibility returns early until both children exist, so they may be added in
 * either order.
 */
package com.mivatia.shared.ui.customview

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.visible

// Container of a RecyclerView and one other view that is shown only when the
// RecyclerView is empty (its adapter has 0 items).
class RecyclerViewEmptyStateController @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, set, defStyle) {

    private lateinit var recyclerView: RecyclerView

    private lateinit var emptyStateView: View

    /**
     * Only inserts, removals and full changes are handled; moves and item updates keep the count,
     * so the empty view is left as it is.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            updateEmptyStateVisibility()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            updateEmptyStateVisibility()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            updateEmptyStateVisibility()
        }
    }

    init {
        layoutTransition = LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
    }

    private fun updateEmptyStateVisibility() {
        // It's possible we get data callbacks but don't have children yet
        if (!::recyclerView.isInitialized || !::emptyStateView.isInitialized) return

        // In the layout editor the empty view is drawn on top instead of being hidden or shown.
        if (isInEditMode) {
            emptyStateView.bringToFront()
        } else {
            // A null adapter becomes 0 via orElse(0), so the empty view shows until an adapter
            // with items is attached; any exception is printed and ignored.
            kotlin.runCatching { emptyStateView.visible(recyclerView.adapter?.itemCount.orElse(0) == 0) }
                .onFailure { it.printStackTrace() }
        }
    }

    override fun onViewAdded(newChild: View?) {
        super.onViewAdded(newChild)
        if (newChild is RecyclerView) {
            if (::recyclerView.isInitialized) {
                throw IllegalStateException("There should only be one RecyclerView as a child.")
            }
            recyclerView = newChild
            // Unregistering first keeps repeated layouts from registering the observer twice;
            // runCatching absorbs the exception thrown when it was not registered with that
            // adapter.
            recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                // Re-attach the data observer to whichever adapter is currently set
                kotlin.runCatching { recyclerView.adapter?.unregisterAdapterDataObserver(dataObserver) }
                recyclerView.adapter?.registerAdapterDataObserver(dataObserver)
                updateEmptyStateVisibility()
            }
            updateEmptyStateVisibility()
        } else if (newChild != null) {
            if (::emptyStateView.isInitialized) {
                throw IllegalStateException("There should only be one other view (besides the RecyclerView) as a child.")
            }
            emptyStateView = newChild
            // The faded empty view keeps the RecyclerView visible behind it in the editor preview.
            if (isInEditMode) emptyStateView.alpha = 0.1f
            updateEmptyStateVisibility()
        }
    }
}
