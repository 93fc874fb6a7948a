/*
 * Shows a bottom sheet where the user picks a booking address from a list, narrows the list by
 * typing, or opens a manual detail form. On view creation it builds the adapter, registers a
 * detail-form callback on the activity-scoped injection view model, and fills the list. The list
 * comes either from previously used addresses in the navigation args or from a load that depends
 * on login state. Both a list pick and a saved manual form go to the searchAddress injection with
 * the args' location code, then close the sheet. The adapter keeps the full list in
 * rooftopAddresses and the shown list in searchAddressList, and the text watcher switches between
 * them.
 */
package com.mivatia.registration.ui.misc.searchaddress

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.registration.R
import com.mivatia.registration.data.RegistrationRepository
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.registration.network.registrationApi
import com.mivatia.registration.ui.base.BaseRegistrationBottomSheetDialog
import com.mivatia.registration.ui.misc.injection.DetailSearchAddressInjection
import com.mivatia.registration.ui.misc.injection.RegistrationAppInjectionViewModel
import com.mivatia.registration.ui.misc.injection.SearchAddressInjection
import com.mivatia.registration.util.SearchAddressViewModelFactory
import com.mivatia.registration.util.extensions.launchDetailSearchAddressModal
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SearchAddressModal : BaseRegistrationBottomSheetDialog(R.layout.modal_search_address) {

    override val logTag = "SearchAddressModal"

    /**
     * Resolved on first use from the activity-scoped RegistrationAppInjectionViewModel, so this
     * instance is shared with other fragments of the same activity rather than owned by this
     * sheet.
     */
    private val injection: SearchAddressInjection by lazy {
        activityViewModels<RegistrationAppInjectionViewModel>().value.searchAddress
    }

    /**
     * Both view models come from the same factory, so that factory must be able to build either
     * type. They are scoped to this fragment.
     */
    private val searchAddressViewModel: SearchAddressViewModel by viewModels {
        SearchAddressViewModelFactory.instance(
            RegistrationRepository.getInstance(
                registrationApi
            )
        )
    }

    /**
     * Exposed to the detail form through the injection registered in onViewCreated, so both sheets
     * share one instance.
     */
    private val detailSearchAddressViewModel: DetailSearchAddressViewModel by viewModels {
        SearchAddressViewModelFactory.instance(
            RegistrationRepository.getInstance(
                registrationApi
            )
        )
    }

    /**
     * Navigation arguments supply the location code, initial query, product type, login flag,
     * country, confirm-account fields and previously used addresses.
     */
    private val args by navArgs<SearchAddressModalArgs>()

    /**
     * Stays null until onViewCreated runs with a non-null context. Every later use goes through
     * safe calls, so filtering before then does nothing.
     */
    var adapter: SearchAddressAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = strings[R.string.locations]

        // Expand bottom sheet
        view.post {
            expandBottomSheet()
        }

        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.searchAddress_locations)

        val filterEditText = requireView().findViewById<TextInputEditText>(
            R.id.searchAddress_enterLocationsEditText
        )
        // The watcher is attached before the adapter exists; text changes in that window are
        // ignored because of the adapter's null checks.
        filterEditText?.addTextChangedListener(filterTextWatcher)

        context?.let { ctx ->
            adapter = SearchAddressAdapter(
                context = ctx,
                navController = navController,
                onSavedRooftopClicked = { bookingAddress ->
                    injection.onAddressSaved(bookingAddress, args.locationCode)
                    dismissAllowingStateLoss()
                },
                searchAddressProgressbar = requireView().findViewById(R.id.searchAddress_progressBar),
                registrationIdIfIsForConfirmAccountScreen = args.registrationIdIfIsForConfirmAccountScreen,
                driverTypeIfIsForConfirmAccountScreen = args.driverTypeIfIsForConfirmAccountScreen,
                country = args.country
            )
            recyclerView.layoutManager = LinearLayoutManager(ctx)
            recyclerView.adapter = adapter
            // Any change of scroll state, including when scrolling stops, hides the soft keyboard.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    recyclerView.hideKeyboard()
                }
            })

            adapter?.notifyDataSetChanged()


            // Use form manually button
            val useThisForm = requireView().findViewById<MaterialButton>(
                R.id.searchAddress_useThisManualFormButton
            )
            // Opens the manual form with no prefilled address. Its result comes back through the
            // detailSearchAddress injection registered just below, not through this click handler.
            useThisForm.onClick { val v = this
                v.context.launchDetailSearchAddressModal(
                    DetailSearchAddressModalArgs(
                        null,
                        registrationIdIfIsForConfirmAccountScreen = args.registrationIdIfIsForConfirmAccountScreen,
                        driverTypeIfIsForConfirmAccountScreen = args.driverTypeIfIsForConfirmAccountScreen,
                        country = args.country
                    )
                )
            }

            val app by activityViewModels<RegistrationAppInjectionViewModel>()
            // Replaces any earlier detailSearchAddress on the shared view model. A manual save is
            // then reported with this sheet's location code and also dismisses this sheet.
            app.detailSearchAddress = object : DetailSearchAddressInjection {
                override fun onAddressSaved(bookingAddress: BookingAddress) {
                    injection.onAddressSaved(bookingAddress, args.locationCode)
                    dismissAllowingStateLoss()
                }

                override val viewModel: DetailSearchAddressViewModel
                    get() = detailSearchAddressViewModel

            }

            // Set initial string provided in query
            requireView().findViewById<TextInputLayout>(
                R.id.searchAddress_enterLocations
            ).setText(args.initialSearchQuery)

            // The product type is set on both view models before the load below starts, so
            // requests made by either one can use it.
            detailSearchAddressViewModel.productType = args.productType

            searchAddressViewModel.productType = args.productType

            val previouslyUsedAddresses = args.previouslyUsedAddresses

            // Every new response is mapped again and replaces both lists in the adapter. This
            // discards any filter applied to the previous list.
            searchAddressViewModel.rooftopBookingAddresses.watch { rooftopsResponse ->
                // If it's the negative case, prevent the user from adding more
                requireView().findViewById<TextInputLayout>(
                    R.id.searchAddress_enterLocations
                ).visible(rooftopsResponse.canAddAddresses)

                requireView().findViewById<TextView>(
                    R.id.searchAddress_troubleFindingLocation
                ).visible(rooftopsResponse.canAddAddresses)

                requireView().findViewById<MaterialButton>(
                    R.id.searchAddress_useThisManualFormButton
                ).visible(rooftopsResponse.canAddAddresses)


                // A null address list maps to null, which leaves the adapter with nothing to show.
                val mappedAddressList =
                    rooftopsResponse?.addresses?.let { rooftopAddresses ->
                        rooftopAddresses
                            .rooftopAddressesToSearchAddressList(
                        )
                    }
                adapter?.searchAddressList = mappedAddressList
                adapter?.notifyDataSetChanged()

                // Kept as the full list that the text watcher restores when the filter text is
                // cleared.
                adapter?.rooftopAddresses = mappedAddressList
            }

            // isNullOrEmpty covers both a null wrapper and an empty list. For example, args
            // holding zero addresses fall through to the load.
            if (previouslyUsedAddresses?.bookingAddresses.isNullOrEmpty()) {
                // Load default commonly-used ones if no previously used ones
                launch {
                    // Only true selects the logged-in load; any other value uses the not-logged-in
                    // one.
                    when (args.isLoggedIn) {
                        true -> searchAddressViewModel.getHomeAddressesLoggedIn()
                        else -> searchAddressViewModel.getHomeAddressesNotLoggedIn()
                    }
                }
            } else {
                // If we have previously used addresses, display them
                val previouslyUsedAddressesList = previouslyUsedAddresses!!.bookingAddresses
                    .rooftopAddressesToSearchAddressList(
                )
                adapter?.searchAddressList = previouslyUsedAddressesList
                adapter?.notifyDataSetChanged()

                adapter?.rooftopAddresses = previouslyUsedAddressesList
            }
        }
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by TextWatcher.
     */
    private val filterTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Non-empty text goes to the adapter's filter. An empty field restores
            // rooftopAddresses instead of filtering by an empty string, so typing "Ma" narrows the
            // list and deleting both characters brings it all back.
            if (editable.toString() != "") {
                adapter?.filter?.filter(editable.toString())
            } else {
                adapter?.searchAddressList = adapter?.rooftopAddresses
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only delegates to the base class. The adapter field is kept and is replaced on the next
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
