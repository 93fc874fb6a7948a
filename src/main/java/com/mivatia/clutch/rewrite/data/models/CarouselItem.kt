/*
 * Serializable carousel entry whose fields are readable anywhere but settable only inside this
 * class; each starts null.
 */
package com.mivatia.clutch.rewrite.data.models

import java.io.Serializable

open class CarouselItem : Serializable {
    var imageUrl: String? = null
        private set

    var linkId: String? = null
        private set

    var linkType: String? = null
        private set

    var text: String? = null
        private set
}
