/*
 * Keeps a RecyclerView adapter's items in one mutable list, binds each holder to the item at its
 * position, and redraws the whole list after any change.
 */
package com.mivatia.shared.ui.base

import androidx.recyclerview.widget.RecyclerView

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class GenericAdapter<T : BaseViewHolder<E>, E> : RecyclerView.Adapter<T>()
{
	open val items = mutableListOf<E>()

	open fun setItems(value: List<E>)
	{
		items.clear()
		items.addAll(value)
		notifyDataSetChanged()
	}

	override fun getItemCount() = items.size

	override fun onBindViewHolder(holder: T, position: Int) = holder.bind(items[position])

	operator fun plusAssign(o: E)
	{
		if (items.add(o))
			notifyDataSetChanged()
	}

	operator fun minusAssign(o: E)
	{
		// remove returns false for an item not in the list, so nothing is redrawn then.
		if (items.remove(o))
			notifyDataSetChanged()
	}
}
