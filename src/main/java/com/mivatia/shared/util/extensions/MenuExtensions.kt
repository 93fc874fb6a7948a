/*
 * Lazily inflates a menu resource into a MenuBuilder on first access; the Fragment version reads
 * the fragment's context at that moment.
 */
package com.mivatia.shared.util.extensions

import android.content.Context
import android.view.MenuInflater
import androidx.annotation.MenuRes
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment

fun Context.inflateMenu(@MenuRes menuRes: Int) = lazy {
    MenuBuilder(this).also { MenuInflater(this).inflate(menuRes, it) }
}

fun Fragment.inflateMenu(@MenuRes menuRes: Int) = lazy { MenuBuilder(context).also {
    MenuInflater(context).inflate(menuRes, it)
}}
