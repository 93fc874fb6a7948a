/*
 * Lists the three image parts: front, back and selfie.
 */
package com.mivatia.registration.ui.registration.scandriverslicense

enum class DocumentPart {
    Front,
    Back,
    Selfie
}
