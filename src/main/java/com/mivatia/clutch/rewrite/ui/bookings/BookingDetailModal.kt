/*
 * Shows one booking in a bottom sheet, either to create it or to edit an existing one, and sends
 * every edit to BookingDetailViewModel. The existing booking comes from the navigation argument or
 * from the upcoming booking whose id matches the link id; a copy of it seeds liveNewBooking, and
 * each emission is written back into bookingDetailViewModel.booking. Notes, location, day and time
 * fields are bound to view-model live data and open pickers on focus or click. A horizontal
 * snapping pager of templates pushes the centred template into the booking. Saving, cancelling,
 * upgrade options and template lists are handled by helper classes that receive this modal.
 */
package com.mivatia.clutch.rewrite.ui.bookings

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.BookingStatus
import com.mivatia.clutch.rewrite.data.models.BookingTemplate
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.SimpleRule
import com.mivatia.clutch.rewrite.ui.BaseClientBottomSheetDialog
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.toProductType
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.colorOnPrimary
import com.mivatia.shared.util.colorPrimary
import com.mivatia.shared.util.transparentColor
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.filterNulls
import com.mivatia.shared.util.extensions.orEmptyList
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.isNotNull
import com.mivatia.shared.util.extensions.isNull
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.toPx
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onTextChanged
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.setMargin
import com.mivatia.shared.util.extensions.excludeFromNavGestures
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.modal_booking_detail.*
import kotlinx.android.synthetic.main.simple_rule_row.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk25.coroutines.onFocusChange

class BookingDetailModal : BaseClientBottomSheetDialog(R.layout.modal_booking_detail) {
    internal val args: BookingDetailModalArgs by navArgs()
    internal val bookingDetailViewModel: BookingDetailViewModel by viewModels()
    /**
     * Template pager adapter; refreshCurrentVisibleTemplate reads its items by the snapped view's
     * adapter position.
     */
    internal val bookingTemplateAdapter by genericAdapter<BookingTemplateViewHolder, BookingTemplate>(BookingTemplateViewHolderFactory)
    private val bookingTemplateLayoutManager by lazy { LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) }
    private val bookingTemplateSnapHelper by lazy { PagerSnapHelper() }
    internal val productType get() = args.linkType.toProductType()
    /**
     * Resolved once on first access, so later changes to upcomingBookings do not change it; null
     * means a new booking is being created.
     */
    internal val oldBooking by lazy { args.booking ?: viewModel.upcomingBookings.value?.firstOrNull { it.bookingId == args.linkId } }
    private val submitButtonText get() = if (isNewBooking) context.strings[R.string.schedule_flip] else context.strings[R.string.booking_detail_modal_edit_booking_cta]
    /**
     * A booking with no status yet, or a Requested or Confirmed one, can be edited; any other
     * status locks the inputs and hides the bottom button.
     */
    private val isEditable get(): Boolean {
        val status = bookingDetailViewModel.booking.bookingStatus

        return status == null || status == BookingStatus.Requested || status == BookingStatus.Confirmed
    }
    val isNewBooking get() = oldBooking.isNull()
    /**
     * Maps upgrade option ids to radio button ids; the null key stands for the no-upgrade button,
     * added in onViewCreated.
     */
    val upgradeOptionIdToRadioButtonMap = mutableMapOf<String?, Int>()
    override val logTag = "ScheduleFlip"
    override val hideCloseButton: Boolean = true
    override var darkStatusBarIcons = false
    override var padStatusBar = false

    /**
     * Uses the view the snap helper currently centres, turns its adapter position into a template
     * and a tab, and writes that template into the booking. An out-of-range position gives a null
     * template, which hides the edit button.
     */
    fun refreshCurrentVisibleTemplate() {
        bookingTemplateSnapHelper.findSnapView(bookingTemplateLayoutManager)?.apply {
            val template = bookingTemplateAdapter.items.getOrNull(bookingTemplateLayoutManager.getPosition(this))
            val tabLayout = bookingDetail_templatesPagerTabLayout
            // The tab is picked by the same index as the adapter position.
            val tab = tabLayout.getTabAt(bookingTemplateLayoutManager.getPosition(this))

            bookingDetailViewModel.updateBooking(productType, BookingDetailModalTemplateUpdate(template))
            tabLayout.selectTab(tab)

            val templateCanBeEdited = template?.canEdit == true

            bookingDetail_editTemplate.visible(templateCanBeEdited)
            requestLayout()
        }
    }

    private fun showLocationPicker(context: Context): AlertDialog? = context.alert(builder = BookingDetailModalLocationPicker(this))

    /**
     * Inputs are enabled only when both the caller allows it and the booking status is editable.
     * The bottom button wrapper depends on isEditable alone, so it stays visible during network
     * calls.
     */
    private fun updateUiEnableState(state: Boolean) {
        val actualState = state && isEditable

        // suppressLayout stops the template pager from scrolling while disabled, so the selected
        // template cannot change mid-request.
        bookingDetail_templatesPager.suppressLayout(!actualState)
        bookingDetail_notes.isEnabled = actualState
        bookingDetail_location.isEnabled = actualState
        bookingDetail_day.isEnabled = actualState
        bookingDetail_time.isEnabled = actualState
        bookingDetail_cancel.isEnabled = actualState

        bookingDetail_upgradeOptions.apply {
            isEnabled = actualState
            // Each radio button is set separately, because disabling the group view does not
            // disable its children.
            children.forEach { it.isEnabled = actualState }
        }

        bottomButtonWrapper.visible(isEditable)
    }

    // Ask before closing when the booking differs from the one the modal was opened with.
    override suspend fun checkShouldDismiss() = if (oldBooking != bookingDetailViewModel.booking && bookingDetailViewModel.booking.copy(bookingTemplate = oldBooking?.bookingTemplate) != MvsBooking()) {
        showAreYouSureLooseChangesDialog()
    } else {
        true
    }

    override fun onResume() {
        super.onResume()

        val bookingTemplate = bookingDetailViewModel.booking.bookingTemplate

        // listOfNotNull drops only the FlipId entry for new bookings; the other pairs are kept
        // even when their values are null.
        track(
                *listOfNotNull(
                        "SchedulingGuid" to bookingDetailViewModel.schedulingGuid,
                        "RecipeId" to bookingTemplate?.id,
                        if (!isNewBooking) "FlipId" to oldBooking?.bookingId else null
                ).toTypedArray())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet always opens fully expanded and cannot be swiped away.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isHideable = false

        viewModel.locations.refreshData()
        // A copy seeds the working booking, so later assignments such as upgradeOptionId change
        // the copy and not oldBooking, which checkShouldDismiss still compares against.
        bookingDetailViewModel.liveNewBooking += oldBooking?.copy() ?: bookingDetailViewModel.booking
        bookingDetailViewModel.liveNewBooking.watch { newBooking ->
            bookingDetailViewModel.booking = newBooking
        }

        // Started without waiting, on the UI dispatcher, so the rest of the setup does not depend
        // on its result.
        GlobalScope.launch(UI) { checkAddressAvailabilityForBooking() }

        updateUiEnableState(true)
        // While a request runs, the sheet cannot be dragged, the inputs are disabled and the
        // bottom button shows activity.
        bookingDetailViewModel.networkCallActive.watch { networkCallActive ->
            behavior.isDraggable = !networkCallActive
            updateUiEnableState(!networkCallActive)
            bottomButtonActivity = networkCallActive
        }
        bookingDetailViewModel.snackbarMessage.filterNulls().watch { bookingDetail_root.snackbar(it) }

        // Calendar and cancel actions apply only to a booking that already exists.
        bookingDetail_addToCalendar.gone(isNewBooking)
        bookingDetail_cancel.gone(isNewBooking)

        bottomButton?.text = submitButtonText

        bookingDetail_notes.setText(oldBooking?.notes)

        bookingDetail_location.bindTo(bookingDetailViewModel.liveNewBookingLocationName.distinctUntilChanged())
        bookingDetail_day.bindTo(bookingDetailViewModel.liveNewBookingDay.distinctUntilChanged())
        // The time text is set only when both start and end are present; otherwise the field keeps
        // its previous text.
        bookingDetailViewModel.liveNewBookingTime.filterNulls().distinctUntilChanged().watch { start, end ->
            if (start.isNotNull() && end.isNotNull()) {
                bookingDetail_time.setText(context.formattedStrings[R.string.between_x_and_y](start, end))
            }
        }

        // Every keystroke sends the notes to the booking.
        bookingDetail_notes.onTextChanged { bookingDetailViewModel.updateBooking(productType, BookingDetailModalNotesUpdate(this)) }
        // Each picker opens on focus as well as on click, because the first tap on an unfocused
        // field gives it focus without a click.
        bookingDetail_location.editText?.onFocusChange { _, hasFocus -> if (hasFocus) showLocationPicker(view.context) }
        bookingDetail_location.editText.onClick {
            showLocationPicker(view.context)
        }
        bookingDetail_day.editText?.onFocusChange { _, hasFocus -> if (hasFocus) bookingDetailViewModel.showDayPicker(childFragmentManager, productType) }
        bookingDetail_day.editText.onClick {
            bookingDetailViewModel.showDayPicker(childFragmentManager, productType)
        }
        bookingDetail_time.editText?.onFocusChange { _, hasFocus -> if (hasFocus) bookingDetailViewModel.showTimePickerStartTime(view.context, productType) }
        bookingDetail_time.editText.onClick {
            bookingDetailViewModel.showTimePickerStartTime(view.context, productType)
        }
        // No upgrade is checked by default, and clicking it clears the booking's upgrade option.
        upgradeOptionIdToRadioButtonMap[null] = R.id.bookingDetail_upgradeOptionNoUpgrade
        bookingDetail_upgradeOptions.check(R.id.bookingDetail_upgradeOptionNoUpgrade)
        bookingDetail_upgradeOptionNoUpgrade.onClick {
            bookingDetailViewModel.booking.upgradeOptionId = null
        }
        viewModel.accountUpgradeCredits.filterNulls().watch { bookingDetail_upgradeCreditsRemaining.setTextOrGone(it.accountCreditDescription) }
        // The map must hold an entry for productType, or the !! throws here.
        viewModel.availableUpgradeOptions[productType]!!.orEmptyList().watch {
            UpgradeOptionsCallback(this)(it)
        }
        bookingDetail_editTemplate.onClick {
            bookingDetailViewModel.booking.bookingTemplate?.let { bookingTemplate ->
                navController.navigateSafely(BookingDetailModalDirections.actionBookingDetailModalToEditBookingTemplateActivity(bookingTemplate, productType))
            }
        }
        bottomButton.onClick {
            SaveButtonHandler(this@BookingDetailModal)(this)
        }
        bookingDetail_cancel.apply {
            // Single-VIN subscriptions get their own cancel label; every other product type uses
            // the flip wording.
            if (productType == ProductType.SINGLE_VIN_SUBSCRIPTION) {
                text = this@BookingDetailModal.context.strings[R.string.svs_cancel_booking]
            } else {
                text = this@BookingDetailModal.context.strings[R.string.cancel_this_flip]
            }
        }
        bookingDetail_cancel.onClick {
            CancelFlipButtonAction(this@BookingDetailModal)(this)
        }
        bookingDetail_addToCalendar.onClick {
            viewModel.addBookingToCalendar(context, bookingDetailViewModel.booking)
        }

        // Animates size changes of the root, such as the edit button appearing or disappearing.
        bookingDetail_root.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
        bookingDetail_templatesPager.apply {
            adapter = bookingTemplateAdapter
            layoutManager = bookingTemplateLayoutManager

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = when (newState) {
                    // Refreshing on SETTLING updates the template as soon as a fling picks its
                    // snap target, and IDLE covers drags that stop without a fling.
                    RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_SETTLING -> refreshCurrentVisibleTemplate()
                    else -> Unit
                }
            })
        }
        bookingDetail_templatesPager.excludeFromNavGestures()
        bookingTemplateSnapHelper.attachToRecyclerView(bookingDetail_templatesPager)
        // Registered before the templates are observed, so the first list delivered to the adapter
        // already reaches the observer.
        bookingTemplateAdapter.registerAdapterDataObserver(TemplateTabsObserver(this))
        viewModel.bookingTemplates[productType]!!.orEmptyList().watch {
            BookingDetailModalTemplatesCallback(this)(it)
        }
    }

    /**
     * Places the edit template button below the status bar and 16 dp from the end edge. If the
     * view is not laid out yet or has a layout pending, the margins wait for the next layout pass.
     */
    override fun onWindowInsetsUpdated(insets: WindowInsets) {
        bookingDetail_editTemplate.apply {
            val setMargins = {
                setMargin(top = statusBarHeight, end = this@BookingDetailModal.context?.toPx(16))
            }

            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                setMargins()
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first, so the margins are set only once per
                        // insets update.
                        view.removeOnLayoutChangeListener(this)
                        setMargins()
                    }
                })
            }
        }
    }

    /**
     * A rule row with a checkable card. The callback receives the new checked state paired with
     * the rule id.
     */
    class SimpleRuleViewHolder(parent: ViewGroup, private val agreedToRules: (Pair<Boolean, String>) -> Unit) : BaseViewHolder<SimpleRule>(parent, R.layout.simple_rule_row) {
        init {
            // Set once in init, so the icon colours follow every check change, including ones made
            // by toggle in the click handler.
            itemView.simpleRuleRow_cardView.setOnCheckedChangeListener { _, isChecked ->
                itemView.simpleRuleRow_iconCardView.setCardBackgroundColor(if (isChecked) context.colorPrimary else context.transparentColor)
                itemView.simpleRuleRow_icon.imageTintList = ColorStateList.valueOf(if (isChecked) context.colorOnPrimary else context.colorPrimary)
            }
        }

        override fun bind(data: SimpleRule) {
            itemView.simpleRuleRow_text.text = data.text

            // Each bind replaces the click handler, so a recycled row reports the id of the rule
            // it now shows. For example, clicking an unchecked row toggles it to checked and sends
            // true paired with that rule's id.
            itemView.simpleRuleRow_cardView.onClick {
                toggle()
                agreedToRules(isChecked to data.id)
            }
        }
    }
}
