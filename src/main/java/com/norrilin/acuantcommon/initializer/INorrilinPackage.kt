/*
 * Package contract: initialize with credential and context, then report success or failure through
 * the callback.
 */
package com.norrilin.acuantcommon.initializer

import android.content.Context
import com.norrilin.acuantcommon.model.Credential

interface INorrilinPackage {
    fun initialize(credential: Credential, context: Context, callback: INorrilinPackageCallback)
}
