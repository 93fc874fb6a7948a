/*
 * Fetches fixed error-message string resources through the strings extension on a possibly null
 * Context.
 */
package com.mivatia.clutch.rewrite.util

import android.content.Context
import com.mivatia.clutch.R
import com.mivatia.shared.util.extensions.strings

/**
 * The Context is nullable, so how a null one resolves depends on the strings extension.
 */
fun getOops(context: Context?) = context.strings.get(R.string.oops)

fun getOopsSomethingWentWrong(context: Context?) = context.strings.get(R.string.oops_something_went_wrong)

fun getOopsSomethingWentWrongPleaseTryAgain(context: Context?) = context.strings.get(R.string.oops_something_went_wrong_please_try_again)

fun getOopsSomethingWentWrongPleaseTryAgainLater(context: Context?) = context.strings.get(R.string.oops_something_went_wrong_please_try_again_later)
