// Kodein 4.1 keeps TypeReference internal (published for its inline generic()); subclassing it
// here keeps the type key equal to the one bound for Context.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.mivatia.common.utilities.preferences

import android.content.Context

import com.github.salomonbrys.kodein.TypeReference

/**
 * Used to fetch the Context from the injector for cipher storage and key naming.
 */
class EncryptionKeyTypeReference : TypeReference<Context>()
