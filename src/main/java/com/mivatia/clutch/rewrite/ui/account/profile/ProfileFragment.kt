/*
 * Renders the account profile screen (plan, primary and secondary drivers, payment card, insurance
 * and agreements) and rebuilds it each time the shared view model's account info emits a non-null
 * value. onViewCreated attaches two recycler lists to generic adapters, subscribes to upgrade
 * credits and account info, and sets click handlers that navigate to the referral, payment,
 * insurance-scan and about screens. It also places an InsuranceInjection on the activity-scoped
 * registration view model, so the insurance scan flow can read its title and progress bar from
 * here and save through ClutchService. Nested row holders bind driver status chips and agreement
 * rows.
 */
package com.mivatia.clutch.rewrite.ui.account.profile

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.data.models.DriverStatus
import com.mivatia.clutch.rewrite.data.models.MemberAgreement
import com.mivatia.clutch.rewrite.data.models.SecondaryDriver
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.util.extension.setTimeZoneToRooftop
import com.mivatia.registration.ui.misc.RegistrationInjectionViewModel
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.registration.ui.misc.injection.InsuranceInjection
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.openLink
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.deemphasizedColor
import com.mivatia.shared.util.errorColor
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.formatDateMedium
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.setPadding
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.multiLet
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.profile_secondary_driver_row.view.*
import kotlinx.android.synthetic.main.selectable_item_row.view.*

class ProfileFragment: BaseMainFragment(R.layout.fragment_profile), BaseMainFragment.RefreshableFragment {
    override val logTag: String = "Account"

    // activityViewModels gives every fragment of the host activity the same instance, so the
    // insurance scan screen reached later reads the injection assigned in onViewCreated.
    private val injection: RegistrationInjectionViewModel by activityViewModels()

    val secondaryDriversAdapter by genericAdapter(::SecondaryDriverRowViewHolder)
    // This holder is inner because its click handler needs the fragment's navController and
    // analytics override.
    val memberAgreementsAdapter by genericAdapter { MemberAgreementRowViewHolder(it) }

    // Refreshes the account info and checks it afterwards; if it is still null, the screen shows
    // an error snackbar, navigates up and requests one more refresh.
    override suspend fun onRefresh() {
        viewModel.accountInfo.refreshData()
        if (viewModel.accountInfo.value == null) {
            profile_planIcon.snackbar(R.string.oops_something_went_wrong_please_try_again)
            navController.navigateUp()
            viewModel.accountInfo.refreshData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        profile_secondaryDriversList.layoutManager = LinearLayoutManager(context)
        profile_secondaryDriversList.adapter = secondaryDriversAdapter

        profile_memberAgreements.layoutManager = LinearLayoutManager(context)
        profile_memberAgreements.addDividers()
        profile_memberAgreements.adapter = memberAgreementsAdapter

        // filterNulls keeps the credits card at its layout default until a non-null credits value
        // arrives, then shows it with the description.
        viewModel.accountUpgradeCredits.filterNulls().watch {
            profile_upgradeCreditsCard.visible()
            profile_upgradeCreditsRemaining.text = it.accountCreditDescription
        }
        profile_upgradeCreditsRefer.onClick {
            navController.navigateSafely(ProfileFragmentDirections.actionNavigationProfileToNavigationReferral())
        }

        // The whole block reruns on every non-null emission, so each view below is reset from the
        // latest account info.
        viewModel.accountInfo.filterNulls().watch {
            it.productPlan.let { plan ->
                profile_planName.setTextOrGone(plan?.name)
                profile_planPrice.setTextOrGone(plan?.fee)
            }
            // With a plan, the guideline sits 106dp down and the top padding is 16dp; without one,
            // the icon is gone and both the guideline and the top padding are 0, while the side
            // padding stays 16dp. toPx falls back to 0 when mainActivity is null.
            if (it.productPlan.isNotNull()) {
                profile_planIcon.visible()
                profile_bottomOfIconGuideline.setGuidelineBegin(mainActivity?.toPx(106) ?: 0)
                profile_planIcon.loadRemoteImage(it.productPlan!!.iconUrl)

                val padding = mainActivity?.toPx(16) ?: 0
                linearLayout.setPadding(padding, padding, padding, 0)
            } else {
                profile_planIcon.gone()
                profile_bottomOfIconGuideline.setGuidelineBegin(0)

                val padding = mainActivity?.toPx(16) ?: 0
                linearLayout.setPadding(padding, 0, padding, 0)
            }

            profile_primaryDriverName.setTextOrGone(it.primaryDriver?.fullName)
            profile_primaryDriverEmail.setTextOrGone(it.primaryDriver?.email)
            profile_primaryDriverPhone.setTextOrGone(it.primaryDriver?.formattedPhone)

            // orEmpty turns a null list into an empty one, so a missing list clears the rows
            // instead of keeping stale ones.
            secondaryDriversAdapter.setItems(it.secondaryDrivers.orEmpty().toMutableList())

            // multiLet yields the formatted text only when both brand and last4 are non-null;
            // otherwise the result is null and the line is hidden.
            profile_updatePaymentEndsIn.setTextOrGone(multiLet(it.primaryDriver?.paymentBrand, it.primaryDriver?.paymentLast4) { brand, last4 ->
                formattedStrings[R.string.x_ending_with_x](brand, last4)
            })
            // 0 as a resource id leaves the end drawable empty when no payment icon is available.
            profile_updatePaymentEndsIn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it.primaryDriver?.paymentIconResFromStripe ?: 0, 0)

            profile_updatePaymentUpdateCard.onClick {
                navController.navigateSafely(ProfileFragmentDirections.actionNavigationProfileToUpdatePaymentFragment())
            }

            // setItems replaces the server agreements, then the licenses sentinel is appended so
            // it always comes last, after however many agreements arrived.
            memberAgreementsAdapter.setItems(it.agreements.orEmpty().toMutableList())
            memberAgreementsAdapter += MemberAgreement(strings[R.string.third_party_licenses], VIEW_THIRD_PARTY_LICENSES)

            profile_version.text = formattedStrings[R.string.version_x]("3.10.5 (27371)")
            profile_fueledByClutch.setTextOrGone(strings[R.string.fueled_by_clutch])

            // canUpdatePersonalInsurance alone decides whether the card is shown on each emission.
            profile_updateInsuranceCard.visible(it.canUpdatePersonalInsurance)
            profile_updateInsurancePolicyNumber.setTextOrGone(it.insuranceDocument?.policyNumber)
            // The date is moved to the rooftop time zone before formatting; the ?. chain passes
            // null to formatDateMedium when there is no document or no date.
            profile_updateInsuranceExpirationDate.setTextOrGone((it.insuranceDocument?.expirationDate?.setTimeZoneToRooftop()).formatDateMedium())
        }

        profile_updateInsuranceButton.onClick {
            Logger.track("UpdateInsurance")
            navController.navigateSafely(ProfileFragmentDirections.actionNavigationProfileToScanDriversInsuranceFragment())
        }

        // Assigned on every view creation, replacing any injection left by an earlier instance of
        // this screen.
        injection.insurance = object: InsuranceInjection {
            // These getters are read on each access, so they reflect the fragment's current state;
            // titleText becomes null once context is gone.
            override val progressIndicator: ProgressBar?
                get() = mainAppBarProgressBar
            override val titleText: String?
                get() = context?.getString(R.string.replace_card)
            override val subtitleText: String
                get() = strings[R.string.scan_drivers_insurance_subtitle]

            override fun leaveScreen() {
                navController.navigateUp()
            }

            // Built on first use, which requires the fragment to still be attached for strings to
            // resolve.
            private val missingFrontImageError by lazy { false to strings[R.string.please_take_a_picture_of_the_front_of_the_insurance_card] }

            private val imageUploadErrorMessage by lazyString { R.string.an_error_occurred_while_uploading_the_image }

            // Returns success plus an optional message: a failed create or a missing id gives
            // (false, null), and having no Front image returns the front-image error straight from
            // the function. Otherwise every image is uploaded. For example, with a front and a
            // back image where the back upload fails, the result is (false, upload error message).
            override suspend fun saveNewInsuranceData(
                insurance: DriversInsurance,
                images: Array<DriversInsurance.Image>
            ): Pair<Boolean, String?> {
                val call = ClutchService.createOrUpdateInsuranceDocument(insurance)
                if (!call.success) {
                    return (false to null)
                }
                // Wait for create document and images network requests
                return call.data?.id?.let { id ->
                    images.filter { it is DriversInsurance.Image.Front }
                        .takeIf { it.isNotEmpty() } ?: return missingFrontImageError
                    // map runs each suspend upload in turn within this coroutine and attempts
                    // every image, even after an earlier one has failed.
                    val imageCalls = images.map { image -> ClutchService.addInsuranceDocumentImage(id, image) }
                    if (imageCalls.all { it.success }) (true to null) else (false to imageUploadErrorMessage)
                } ?: (false to null)
            }
        }
    }

    // This holder is not inner, so it keeps no reference to the fragment and can be passed as a
    // plain constructor reference.
    class SecondaryDriverRowViewHolder(
        parent: ViewGroup
    ): BaseViewHolder<SecondaryDriver>(parent, R.layout.profile_secondary_driver_row){

        override fun bind(data: SecondaryDriver) {
            itemView.secondaryDriverRow_name.setTextOrGone(data.name)
            // Negative statuses get the error color and waiting statuses the de-emphasized color;
            // any other status, or null, gives no color.
            val statusColor = when(data.status) {
                DriverStatus.TERMINATED,
                DriverStatus.NOT_APPROVED,
                DriverStatus.REJECTED -> context.errorColor
                DriverStatus.INVITED,
                DriverStatus.PENDING -> context.deemphasizedColor
                else -> null
            }
            // Status text appears only when a color was chosen, so uncolored statuses hide the
            // chip text and clear its background.
            itemView.secondaryDriverRow_status.setTextOrGone(if (statusColor.isNotNull() && data.status != null) {
                context.strings[data.status!!.statusStringRes]
            } else null)

            itemView.secondaryDriverRow_status.chipBackgroundColor = statusColor?.let { ColorStateList.valueOf(it) }
        }
    }

    inner class MemberAgreementRowViewHolder(
        parent: ViewGroup
    ): BaseViewHolder<MemberAgreement>(parent, R.layout.selectable_item_row) {

        override fun bind(data: MemberAgreement) {
            itemView.selectableItemRow_text.text = data.name
            // openInBrowser is nullable; == true treats null as false, both for the external icon
            // and for the openLink flag.
            itemView.selectableItemRow_text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (data.openInBrowser == true) R.drawable.ic_open_external else 0, 0)

            itemView.selectableItemRow_text.onClick {
                // The sentinel link marks the appended licenses row, which opens the in-app about
                // screen instead of a URL.
                if (data.link != VIEW_THIRD_PARTY_LICENSES) {
                    overrideAnalyticsCurrentScreen("ShowSubscriptionAgreement")
                    context.openLink(data.link, data.openInBrowser == true)
                } else {
                    navController.navigateSafely(ProfileFragmentDirections.actionNavigationProfileToAboutFragment())
                }
            }
        }

    }

    companion object {
        /**
         * Stored in a MemberAgreement's link field to tell the licenses row apart from real
         * agreement links.
         */
        const val VIEW_THIRD_PARTY_LICENSES = "VIEW_THIRD_PARTY_LICENSES"
    }
}
