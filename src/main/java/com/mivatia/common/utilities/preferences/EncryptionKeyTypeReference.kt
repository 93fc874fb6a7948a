package com.mivatia.common.utilities.preferences

import android.content.Context

import com.github.salomonbrys.kodein.TypeReference

/**
 * Used to fetch the Context from the injector for cipher storage and key naming.
 */
class EncryptionKeyTypeReference : TypeReference<Context>()
