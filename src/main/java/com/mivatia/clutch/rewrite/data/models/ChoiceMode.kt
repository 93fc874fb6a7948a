/*
 * Enumerates two selection modes, Single and Multi, with no attached data.
 */
package com.mivatia.clutch.rewrite.data.models

enum class ChoiceMode {
    Single,
    Multi
}
