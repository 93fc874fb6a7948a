/*
 * Shows a bottom sheet that is fully expanded and cannot be dragged, whose single button continues
 * a pre-registration stored in ClientPreferences. On click it reads the stored pre-registration
 * and phone number and builds ExtraRegistrationData. It then starts registration directly, sends
 * the user to phone entry, or opens a product-specific flow, depending on the bypassMerchandising
 * flag and the product type.
 */
package com.mivatia.clutch.rewrite.ui.prereg

import android.os.Bundle
import android.view.View
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.clutch.rewrite.ui.main.MainActivity
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior

class PreRegistrationModal : BaseClientBottomSheetDialog(R.layout.modal_pre_registration) {

    override val logTag: String = "PreRegistrationModal"

    override var darkStatusBarIcons: Boolean = true

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet is forced to its expanded state and locked there, so the user cannot drag it
        // to collapse or hide it.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isDraggable = false
        // The shared bottom button from the base dialog is hidden unless shown here; its label is
        // the finish-registration string.
        bottomButtonWrapper.visible()
        bottomButton.setTextOrGone(strings.get(R.string.finish_registration))
        bottomButton.onClick {
            // If no pre-registration is stored, the click does nothing at all.
            ClientPreferences.preRegistration?.let { preRegistration ->
                val bypassMerchandising = preRegistration.bypassMerchandising
                // A missing phone number is passed on as an empty string, not as null.
                val phoneNumber = ClientPreferences.userPhoneNumber ?: ""
                // This data is built on every click, but only the bypass branch below uses it.
                val registrationData =
                    RegistrationDataStore.ExtraRegistrationData(
                        productType = preRegistration.product,
                        phoneNumber = phoneNumber,
                        activityToLaunchOnRegistrationSuccess = MainActivity::class.java,
                        preRegistrationId = preRegistration.id,
                        isSecondaryDriver = preRegistration.isSecondaryDriver(),
                    )
                // Bypassing merchandising skips the product screens and heads straight into
                // registration.
                if (bypassMerchandising) {
                    // With valid phone verification, registration launches at once; otherwise the
                    // landing activity opens at phoneEntryFragment, carrying the same registration
                    // data.
                    if (ClientPreferences.isPhoneVerificationValid()) {
                        launchRegistration(extraRegistrationData = registrationData)
                    } else {
                        navController.navigateSafely(directions = MainNavGraphDirections.actionGlobalLandingActivity(R.id.phoneEntryFragment, registrationData))
                    }
                } else {
                    // Without bypass, the product picks the destination: RENTAL passes only the
                    // id, SINGLE_VIN_SUBSCRIPTION also passes the listing, and any other product
                    // leaves the click with no effect.
                    when (preRegistration.product) {
                        ProductType.RENTAL -> {
                            navController.navigateSafely(directions = MainNavGraphDirections.actionGlobalOdr(preRegistrationId = preRegistration.id))
                        }

                        ProductType.SINGLE_VIN_SUBSCRIPTION -> {
                            navController.navigateSafely(
                                directions =
                                    MainNavGraphDirections.actionGlobalSinglevin(
                                        preRegistrationId = preRegistration.id,
                                        singleVinListing = preRegistration.singleVinListing,
                                    ),
                            )
                        }

                        else -> {
                            // Unsupported
                        }
                    }
                }
            }
        }
    }
}
