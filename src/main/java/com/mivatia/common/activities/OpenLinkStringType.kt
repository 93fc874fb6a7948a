// Kodein 4.1 keeps TypeReference internal (published for its inline generic()), as in
// EncryptionKeyTypeReference.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.mivatia.common.activities

import com.github.salomonbrys.kodein.TypeReference

/** Kodein type token for looking up a String binding when opening a link. */
class OpenLinkStringType : TypeReference<String>()
