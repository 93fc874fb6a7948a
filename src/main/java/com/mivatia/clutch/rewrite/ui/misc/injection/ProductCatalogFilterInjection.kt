/*
 * Generic hook that exposes a catalog-filter view model.
 */
package com.mivatia.clutch.rewrite.ui.misc.injection

import com.mivatia.clutch.rewrite.ui.misc.catalogfilter.BaseCatalogFilterViewModel

interface ProductCatalogFilterInjection<T> {

    /**
     * The default getter throws, so any implementer whose viewModel is read must override it.
     */
    val viewModel: BaseCatalogFilterViewModel<T>
        get() = throw NotImplementedError("In order to use this, you must implement this method.")

}
