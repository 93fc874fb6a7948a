package com.mivatia.common.activities

import com.github.salomonbrys.kodein.TypeReference

/** Kodein type token for looking up a String binding when opening a link. */
class OpenLinkStringType : TypeReference<String>()
