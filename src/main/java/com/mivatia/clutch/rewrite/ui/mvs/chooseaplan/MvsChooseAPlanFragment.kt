/*
 * Shows the price tiers a user can pick from during registration, lets them apply a promo code,
 * and passes the chosen tier on into the registration flow. Pricing is requested through the view
 * model's updatePricingPlans, always with the current promo code text, when the view is created,
 * on refresh and when the apply button is tapped. Results come back through the priceTiers and
 * appliedDiscount streams watched in onViewCreated. selectedPriceTier is the shared selection
 * state: row view holders read it to check their tier and write it on click, and the next button
 * combines it with the applied discount.
 */
package com.mivatia.clutch.rewrite.ui.mvs.chooseaplan

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivatia.clutch.MainNavGraphDirections
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.getOopsSomethingWentWrongPleaseTryAgain
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.clutch.util.extension.launchRegistration
import com.mivatia.registration.data.model.PriceTier
import com.mivatia.registration.ui.misc.BulletPointVH
import com.mivatia.registration.util.extensions.IntercomRegistrationStep
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.registration.util.extensions.updateIntercomRegistrationStep
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.errorColor
import com.mivatia.shared.util.successColor
import com.mivatia.shared.util.extensions.addDividers
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.attrs
import com.mivatia.shared.util.extensions.colors
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orEmptyList
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.fragment_mvs_choose_a_plan.*
import kotlinx.android.synthetic.main.price_tier_detail.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MvsChooseAPlanFragment : BaseMainFragment(R.layout.fragment_mvs_choose_a_plan), BaseMainFragment.RefreshableFragment {
    override val logTag: String
        get() = "RegisterPlanSelect"
    override val animateLayoutChanges: Boolean
        get() = true
    private val mvsChooseAPlanViewModel: MvsChooseAPlanViewModel by viewModels()
    private val args: MvsChooseAPlanFragmentArgs by navArgs()
    private val priceTierAdapter by genericAdapter { PriceTierDetailVH(it) }
    private val promoCodeBulletsAdapter by genericAdapter { BulletPointVH(it) }

    /**
     * The setter rebinds every row so that only the row whose id matches is checked. A null value
     * disables the next button and is still logged, with a null PlanId.
     */
    var selectedPriceTier: PriceTier? = null
        set(priceTier) {
            field = priceTier
            priceTierAdapter.notifyDataSetChanged()

            // Scroll the page to the bottom after a selection
            if (field != null) {
                // Scrolls to the scroll view's own bottom coordinate, or to 0 when the view is
                // absent.
                mainScrollView?.smoothScrollTo(0, mainScrollView?.bottom.orElse(0))
            }

            chooseAPlan_next.isEnabled = field != null


            Logger.track("RegisterOnPlanSelected", "PlanId" to priceTier?.id)
        }

    /**
     * refreshPricingPlans only launches a coroutine and returns, so this suspend call finishes
     * before the new plans arrive.
     */
    override suspend fun onRefresh() {
        refreshPricingPlans()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen records the plan-selection step again.
        updateIntercomRegistrationStep(IntercomRegistrationStep.RegisterPlanSelect)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chooseAPlan_next.onClick {
            // The copy keeps every other field of the incoming registration data. The tier fields
            // come from the current selection, and discountPackageId is null unless a discount has
            // been applied.
            val simpleRegistrationData = args.extraRegistrationData.copy(
                    productId = selectedPriceTier?.id,
                    productImage = selectedPriceTier?.iconUrl,
                    productDescription = selectedPriceTier?.name,
                    discountPackageId = mvsChooseAPlanViewModel.appliedDiscount.value?.discountPackageId
            )

            // If phone verification is still valid, registration starts directly. Otherwise the
            // same data goes to the landing activity, which opens at phone entry.
            if (ClientPreferences.isPhoneVerificationValid()) {
                launchRegistration(simpleRegistrationData)
            } else {
                navController.navigateSafely(MainNavGraphDirections.actionGlobalLandingActivity(R.id.phoneEntryFragment, simpleRegistrationData))
            }
        }

        chooseAPlan_recycler.apply {
            layoutManager = LinearLayoutManager(this@MvsChooseAPlanFragment.context)
            addDividers()
            adapter = priceTierAdapter
        }

        chooseAPlan_promoCodeBullets.apply {
            layoutManager = LinearLayoutManager(this@MvsChooseAPlanFragment.context)
            adapter = promoCodeBulletsAdapter
        }

        // The apply button shows only while the field has text. Clearing the field hides the old
        // promo message and bullets, but this listener only touches views, so the view model's
        // appliedDiscount stays as it was until the next refresh.
        chooseAPlan_promoCodeInputLayout.onTextChanged {
            val isEmpty = isNullOrEmpty()
            chooseAPlan_promoCodeApplyCode.gone(isEmpty)

            if (isEmpty) {
                chooseAPlan_promoCodeMessage.gone()
                chooseAPlan_promoCodeBullets.gone()
            }
        }

        // Pre-fill the promo code saved in the preferences, it gets applied by the refresh below
        chooseAPlan_promoCodeInputLayout.setText(ClientPreferences.promoCode)

        chooseAPlan_promoCodeApplyCode.onClick {
            refreshPricingPlans()

            hideKeyboard()
        }

        // Null results are dropped. The message and bullets are updated for every result. An empty
        // promoCode is treated as a rejected code: the message is shown in the error color and the
        // bullets are hidden.
        watch(mvsChooseAPlanViewModel.appliedDiscount.filterNulls()) { applyPromoCodeEntity ->
            chooseAPlan_promoCodeMessage.apply {
                text = applyPromoCodeEntity.message
                visible()
            }

            promoCodeBulletsAdapter.setItems(applyPromoCodeEntity.bullets.orEmpty().toMutableList())

            if (applyPromoCodeEntity.promoCode.isNotNullOrEmpty()) {
                chooseAPlan_promoCodeMessage.setTextColor(chooseAPlan_root.context.successColor)
                chooseAPlan_promoCodeBullets.visible()
            } else {
                chooseAPlan_promoCodeMessage.setTextColor(chooseAPlan_root.context.errorColor)
                chooseAPlan_promoCodeBullets.gone()
            }
        }

        // A null tier list is turned into an empty one, which clears the rows.
        watch(mvsChooseAPlanViewModel.priceTiers.orEmptyList()) { priceTiers ->
            priceTierAdapter.setItems(priceTiers.toMutableList())
        }

        // In debug builds only, long-pressing the title fills in a test code. It is not applied
        // until apply is tapped.
        context.debugOnly {
            chooseAPlan_title.onLongClick {
                chooseAPlan_promoCodeInputLayout.setText("ccd123")
            }
        }

        // The first load sends the code pre-filled from preferences, so a saved code is applied
        // without any tap.
        refreshPricingPlans()
    }

    /**
     * Runs on the BKG dispatcher in GlobalScope, so it is not tied to the fragment's lifecycle.
     * The promo text is read when the call starts. On failure a snackbar shows the returned
     * message, or a generic retry message if there is none.
     */
    private fun refreshPricingPlans() {
        GlobalScope.launch(BKG) {
            mvsChooseAPlanViewModel.updatePricingPlans(
                    plan = chooseAPlan_promoCodeInputLayout.text
            ).onFailureWithMessage {
                chooseAPlan_root.snackbar(it.orElse(getOopsSomethingWentWrongPleaseTryAgain(context)))
            }
        }
    }

    /**
     * Inner, so it can read and set the fragment's selectedPriceTier and use the fragment's
     * attributes and colors. Each row owns its own bullet adapter: it is attached once in init and
     * refilled on every bind.
     */
    inner class PriceTierDetailVH(parent: ViewGroup) : BaseViewHolder<PriceTier>(parent, R.layout.price_tier_detail) {
        private val tierBulletsAdapter by genericAdapter { BulletPointVH(it) }

        init {
            itemView.priceTierDetail_enjoyVehiclesLikeBullets.apply {
                layoutManager = LinearLayoutManager(itemView.context)
                adapter = tierBulletsAdapter
            }
        }

        override fun bind(data: PriceTier) {
            itemView.priceTierDetail_image.loadRemoteImage(data.iconUrl)
            itemView.priceTierDetail_name.setTextOrGone(data.name)
            itemView.priceTierDetail_price.setTextOrGone(potentiallyCrossOutValue(context, data.originalMonthlyFee, data.monthlyFee))
            // With no original monthly fee the period uses the primary text color; when an
            // original fee exists it uses the primary action color.
            itemView.priceTierDetail_pricePeriod.setTextColor(
                    if (data.originalMonthlyFee == null) this@MvsChooseAPlanFragment.attrs[android.R.attr.textColorPrimary].data
                    else this@MvsChooseAPlanFragment.colors[R.color.primaryActionColor]
            )
            itemView.priceTierDetail_pricePeriod.setTextOrGone(data.timePeriod)
            itemView.priceTierDetail_activation.setTextOrGone(potentiallyColorValue(context, data.originalActivationFee, data.activationFee))
            // The activation description is formatted into a string resource before setTextOrGone
            // is called.
            itemView.priceTierDetail_activationPost.setTextOrGone(context.formattedStrings[R.string.activation_fee_space](data.activationFeeDescription))
            itemView.priceTierDetail_enjoyVehiclesLikeLabel.setTextOrGone(data.bulletHeader)
            tierBulletsAdapter.setItems(data.bullets.orEmpty().toMutableList())

            // Compares ids rather than objects, so after a refresh a new tier object with the same
            // id stays checked. For example, if id 7 was selected and the refreshed list has a
            // tier with id 7, that row is checked.
            itemView.priceTierDetail_name.isChecked = data.id == selectedPriceTier?.id

            // Registered again on every bind, so a recycled row selects the tier it currently
            // shows.
            itemView.priceTierDetail_name.onClick {
                selectedPriceTier = data
            }
        }
    }
}
