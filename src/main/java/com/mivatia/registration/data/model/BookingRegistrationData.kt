package com.mivatia.registration.data.model

/**
 * Empty marker interface for registration data.
 */
interface BookingRegistrationData
