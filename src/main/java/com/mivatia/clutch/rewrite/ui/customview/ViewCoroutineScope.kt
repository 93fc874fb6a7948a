/*
 * Gives a coroutine context of UI plus job. When job is no longer active, it swaps in a new Job,
 * so launches after a cancel or a completion still get a live parent.
 */
package com.mivatia.clutch.rewrite.ui.customview

import com.mivatia.shared.util.UI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

interface ViewCoroutineScope : CoroutineScope {

    var job: Job
    override val coroutineContext: CoroutineContext
        get(){
            if (!job.isActive) {
                job = Job()
            }
            return UI + job
        }
}
