/*
 * CardAdapter uses each constant's ordinal as a RecyclerView view type, so inserting or reordering
 * constants changes those numbers.
 */
package com.mivatia.clutch.rewrite.ui.card

enum class CardName {
    AdditionalApplicationItem,
    ApprovalPending,
    BookingScheduledV2,
    BenefitCard,
    CustomerMarketing,
    MultiVehicleSubscriptionRecipes,
    NewVehicleInGarage,
    RateYourExperience,
    RegisterForRental,
    ScheduleMultiVehicleFlip,
    ScheduleSingleVehicleFlip,
    ScheduleRental,
    SingleVinVehicles,
    UpcomingBookingV2,
    ErrorMessage,
    Welcome,
    PreRegistrationCard
}
