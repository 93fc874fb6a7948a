/*
 * Shows a confirmation bottom sheet built on the base registration dialog: the Done menu item
 * closes it, and the sheet expands once its view is laid out.
 */
package com.mivatia.clutch.rewrite.ui.singlevin.leadform

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.mivatia.clutch.R
import com.mivatia.registration.ui.base.BaseRegistrationBottomSheetDialog

class SingleVinLeadFormConfirmationModal : BaseRegistrationBottomSheetDialog(R.layout.modal_lead_form_confirmation) {

    override val logTag: String = "SingleVinLeadFormConfirmationModal"

    override val menuRes: Int = R.menu.menu_done

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menuDone_done -> {
                // Allowing state loss keeps the dismiss from throwing if the click arrives after
                // the host's state was saved.
                dismissAllowingStateLoss()
                true
            }

            else -> {
                // Returning false leaves unhandled items for other handlers.
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting waits until the view is attached, so the expansion applies to a laid-out sheet.
        view.post { expandBottomSheet() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
