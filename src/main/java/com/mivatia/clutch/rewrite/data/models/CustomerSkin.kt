/*
 * Serializable data class grouping an id, a name, alternate names, a key cache and an optional
 * phone entry prompt.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

data class CustomerSkin(val id: String,
                        val name: String,
                        val alternateNames: AlternateNames,
                        val keys: KeyCache,
                        val phoneEntryPrompt: PhonePromptDetails?) : Serializable
