/*
 * Lists three input modes, Add, Replace and Update, with no behaviour attached.
 */
package com.mivatia.common.utilities.text

enum class CardInputType {
    Add, Replace, Update
}
