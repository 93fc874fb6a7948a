/*
 * Initializes the image preparation package by passing the credential's secure authorizations to
 * NorrilinImagePreparation and reporting the outcome through the callback.
 */
package com.norrilin.acuantimagepreparation.initializer

import android.content.Context
import com.norrilin.acuantcommon.initializer.INorrilinPackage
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation

class ImageProcessorInitializer: INorrilinPackage {
    override fun initialize(credential: Credential, context: Context, callback: INorrilinPackageCallback) {
        // If secureAuthorizations is null, authorize is skipped and failure is reported with a
        // single error of code -1.
        credential.secureAuthorizations?.let{
            NorrilinImagePreparation.authorize(it)
            callback.onInitializeSuccess()
        }?:callback.onInitializeFailed(listOf(Error(-1, "Invalid credentials")))
    }


}
