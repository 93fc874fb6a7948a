/*
 * Builds adapters lazily, on first access, from a caller's holder factory that runs in
 * onCreateViewHolder; binding comes from GenericAdapter, one variant also picks a view type per
 * item, and another also hands each bound holder a click handler.
 */
package com.mivatia.shared.ui.base

import android.view.ViewGroup

inline fun <reified T : BaseViewHolder<E>, E> genericAdapter(crossinline function: (ViewGroup) -> T) = lazy<GenericAdapter<T, E>> {
	object : GenericAdapter<T, E>()
	{
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = function(parent)
	}
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <reified T : BaseViewHolder<E>, E> genericAdapterWithViewTypeByItem(
	noinline itemViewTypeFunction: (E) -> Int
	, crossinline function: (ViewGroup, Int) -> T
) =
	lazy<GenericAdapter<T, E>> {
		object : GenericAdapter<T, E>()
		{
			/**
			 * The type number comes from the item, and RecyclerView passes it back to the factory
			 * as viewType, so both functions must use the same numbers.
			 */
			override fun getItemViewType(position: Int): Int = itemViewTypeFunction(this.items[position])
			override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = function(parent, viewType)
		}
	}

@Deprecated("")
inline fun <reified T, reified E> genericClickableAdapter(
	crossinline function: (ViewGroup) -> T,
	noinline onClick: (E) -> Unit
) where T : BaseViewHolder<E>, T : ClickableViewHolder<E> = lazy<GenericAdapter<T, E>> {
	object : GenericAdapter<T, E>()
	{
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = function(parent)
		override fun onBindViewHolder(holder: T, position: Int)
		{
			super.onBindViewHolder(holder, position)
			// Set after every bind, so a recycled holder gets the handler again each time.
			holder.onClick = onClick
		}
	}
}
