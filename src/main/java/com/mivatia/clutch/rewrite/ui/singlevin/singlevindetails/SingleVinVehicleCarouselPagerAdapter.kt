/*
 * Supplies ViewPager pages, one per image URL in vehicleImagesList. instantiateItem inflates a
 * page, loads the image for its position and returns the view itself as the page key.
 * isViewFromObject then compares views with that key, and destroyItem removes the same view.
 * Reassigning the list changes getCount, but the pager only notices after notifyDataSetChanged.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.singlevindetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.loadRemoteImage

class SingleVinVehicleCarouselPagerAdapter(
    private val layoutInflater: LayoutInflater,
    var vehicleImagesList: List<String>
) : PagerAdapter() {

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        obj: Any
    ) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return vehicleImagesList.size
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        // The view is inflated without a parent and attached by addView; the container must be a
        // ViewPager or the cast throws ClassCastException.
        val itemView = layoutInflater.inflate(R.layout.viewpager_vehicle, null)

        itemView.findViewById<ImageView>(R.id.vehicleViewPager_vehicleImage)
            .loadRemoteImage(
                vehicleImagesList[position]
            )

        (container as ViewPager).addView(itemView)
        return itemView
    }

    override fun isViewFromObject(
        view: View,
        obj: Any
    ): Boolean {
        return view == obj
    }
}
