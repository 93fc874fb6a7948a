/*
 * Sends the user's acceptance of one document through ClutchService and exposes a flag that
 * observers can use to show progress.
 */
package com.mivatia.clutch.rewrite.ui.misc.agreetodocument

import androidx.lifecycle.MutableLiveData
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.shared.data.ApiCall
import com.mivatia.shared.ui.base.viewmodel.BaseViewModel
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.suspendWithMinTime

class AgreeToDocumentViewModel : BaseViewModel() {

    val networkCallActive = MutableLiveData(false)

    /**
     * networkCallActive is raised before the request and lowered in also once suspendWithMinTime
     * returns the ApiCall.
     */
    suspend fun agreeToDocument(documentId : String) : ApiCall<Any>{

        networkCallActive += true

        return suspendWithMinTime {
            ClutchService.agreeToDocuments(listOf(documentId))
        }.also {
            networkCallActive += false
        }

    }

}
