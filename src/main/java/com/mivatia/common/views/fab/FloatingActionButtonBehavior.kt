/*
 * Keeps a FloatingActionButton clear of a Snackbar in a CoordinatorLayout by moving it up with the
 * snackbar and back down when it goes. The layout uses layoutDependsOn to choose which sibling to
 * track, calls onDependentViewChanged on each move, then onDependentViewRemoved.
 */
package com.mivatia.common.views.fab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.math.min

class FloatingActionButtonBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<FloatingActionButton>() {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: FloatingActionButton, dependency: View) =
        dependency is Snackbar.SnackbarLayout

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: FloatingActionButton,
        dependency: View
    ): Boolean {
        // For a snackbar 150 tall at translationY 150, the result is 0; fully shown at 0, it is
        // -150. The min keeps the button from moving down.
        val translationY: Float = min(0f, dependency.translationY - dependency.height)
        child.translationY = translationY
        return true
    }

    override fun onDependentViewRemoved(
        parent: CoordinatorLayout,
        child: FloatingActionButton,
        dependency: View
    ) {
        child.translationY = 0f
    }

}
