/*
 * Keeps a drawer-arrow drawable in step with the drawer. Its progress follows the slide offset
 * while the drawer moves, becomes 1 when the drawer is open and 0 when it is closed. If the
 * drawable is null, every update is skipped.
 */
package com.mivatia.common.activities

import android.view.View
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.drawerlayout.widget.DrawerLayout

internal class DrawerArrowListener(private val drawerArrow: DrawerArrowDrawable?) : DrawerLayout.DrawerListener {
  override fun onDrawerSlide(drawerView: View, slideOffset: Float) { drawerArrow?.progress = slideOffset }
  override fun onDrawerStateChanged(newState: Int) {}
  override fun onDrawerOpened(drawerView: View) { drawerArrow?.progress = 1f }
  override fun onDrawerClosed(drawerView: View) { drawerArrow?.progress = 0f }
}
