package com.mivatia.clutch.rewrite.data

/**
 * A key for a cached model. It should be a CamelCase name.
 */
enum class OfflineCacheKey {
    YourGarage,
    UpcomingBookings,
    BookingTemplates,
    Locations,
    AccountInfo,
    HomeCards,
    GuestHomeCards,
    RooftopAddress
}
