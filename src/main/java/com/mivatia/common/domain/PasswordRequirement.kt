/*
 * Stores one password rule, with its regex, rooftop and priority, and checks a candidate password
 * against it.
 */
package com.mivatia.common.domain

import com.mivatia.common.utilities.isEmpty
import java.io.Serializable

data class PasswordRequirement(var requirementId: String? = null,
                               var rooftopId: String? = null,
                               var description: String? = null,
                               var regex: String? = null,
                               var priority: Int = 0): Serializable {
    /**
     * A null regex always fails. An empty password passes only if the regex has zero length.
     * Otherwise the regex must match somewhere in the password, not the whole of it.
     */
    fun satisfied(password: String?): Boolean {
        return if (password.isEmpty()) {
            regex != null && regex!!.length <= 0
        } else {
            regex != null && password!!.contains(Regex(regex!!))
        }
    }
}
