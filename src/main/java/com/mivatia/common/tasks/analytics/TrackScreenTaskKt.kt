/*
 * Lets an activity queue a TrackScreenTask on AsyncTask's parallel thread-pool executor; unlike
 * the task's own default, includeAppData defaults to true here.
 */
@file:JvmName("TrackScreenTaskKt")

package com.mivatia.common.tasks.analytics

import android.os.AsyncTask
import com.mivatia.common.activities.BaseClutchActivity
import com.segment.analytics.Properties

fun BaseClutchActivity.trackScreen(trackId:String = segmentTrack, properties: Properties? = null, track:Boolean =true, includeAppData : Boolean = true)
        = TrackScreenTask(trackId, track, includeAppData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, properties)
