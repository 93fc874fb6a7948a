package com.mivatia.registration.network

/**
 * Created on first access and reused, so every caller shares one service instance.
 */
val RegistrationApi: RegistrationApiInterface by lazy { retrofit.b(RegistrationApiInterface::class.java) }
