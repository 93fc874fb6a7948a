/*
 * Lazily creates one shared implementation of these endpoints from retrofit.
 */
package com.mivatia.registration.network

val registrationApi: RegistrationApiInterface by lazy { retrofit.create(RegistrationApiInterface::class.java) }
