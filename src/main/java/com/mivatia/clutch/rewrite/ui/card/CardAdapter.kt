/*
 * Keeps the card list for a RecyclerView and turns each card into a row. setCards filters and
 * stores the cards. getItemViewType turns each card's name into its enum ordinal, and
 * onCreateViewHolder maps that ordinal back to a CardName to pick a holder class. onBindViewHolder
 * then passes the card to the holder's genericBind, so view types depend on the declaration order
 * of CardName.
 */
package com.mivatia.clutch.rewrite.ui.card

import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.mivatia.clutch.rewrite.data.models.Card

class CardAdapter(private val navController: NavController) : RecyclerView.Adapter<ClutchCardViewHolder<out Card>>() {
    private val cardList = ArrayList<Card>()
    /**
     * A read-only view of the same backing list, so callers see later replacements made by
     * setCards.
     */
    val cards: List<Card> get() = cardList

    override fun getItemCount(): Int = cards.size
    /**
     * A null name would give 0, which maps to AdditionalApplicationItem, but setCards already
     * drops nameless cards. Example: UpcomingBookingV2 is declared fourteenth, so its view type is
     * 13.
     */
    override fun getItemViewType(i: Int): Int = cards[i].name?.ordinal ?: 0

    fun setCards(value: List<Card>) {
        cardList.clear()
        // Cards without a name and the welcome card are never shown.
        cardList.addAll(value.filter { when (it.name) { null, CardName.Welcome -> false; else -> true } })

        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ClutchCardViewHolder<out Card>, position: Int) = holder.genericBind(cards[position])

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClutchCardViewHolder<out Card> = when (CardName.values()[viewType]) {
        CardName.UpcomingBookingV2 ->
            PrimaryActionGenericTextCardHolder(parent.context, navController)
        CardName.BookingScheduledV2 ->
            DeemphasizedGenericTextCardHolder(parent.context, navController)

        CardName.ScheduleSingleVehicleFlip,
        CardName.SingleVinVehicles ->
            VehicleCarouselCardHolder(parent.context, navController)

        CardName.CustomerMarketing ->
            CustomerBrandingCardHolder(parent.context, navController)
        CardName.RateYourExperience ->
            RatingCardHolder(parent.context, navController)

        CardName.AdditionalApplicationItem ->
            DeemphasizedGenericTextCardHolder(parent.context, navController)
        CardName.PreRegistrationCard ->
            PrimaryActionGenericTextCardHolder(parent.context, navController)
        CardName.ApprovalPending ->
            IconGenericTextCardHolder(parent.context, navController)
        CardName.BenefitCard ->
            PrimaryActionGenericTextCardHolder(parent.context, navController)
        CardName.NewVehicleInGarage ->
            NewVehicleCardHolder(parent.context, navController)
        CardName.ScheduleMultiVehicleFlip,
        CardName.MultiVehicleSubscriptionRecipes ->
            CarouselCardHolder(parent.context, navController)
        CardName.RegisterForRental,
        CardName.ScheduleRental ->
            RegisterRentalCardHolder(parent.context, navController)

        CardName.ErrorMessage ->
            GenericErrorCardHolder(parent.context, navController)
        // Welcome cards are removed in setCards, so lists set there never reach this branch.
        CardName.Welcome ->
            error("This should never happen.")
    }
}
