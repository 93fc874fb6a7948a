package com.mivatia.common.utilities

import android.os.Handler

/**
 * Debounces clicks.
 *  Reading [arm] starts the fuse and returns Unit, or returns null while an earlier arm is still pending.
 *  Reading [disarm] clears a pending fuse right away.
 */
class ClickNullBool(private val fuse: Long = 300) {
    /**
     * Handler() binds to the constructing thread's Looper, so create this on a thread that has
     * one.
     */
    private val case = Handler()
    private var initiator: Runnable? = null

    val arm: Unit?
        get() {
            if (initiator != null) {
                return null
            }

            initiator = object : Runnable {
                override fun run() {
                    // Clearing the handle lets the next arm after the fuse start anew.
                    disarm
                }
            }
            case.postDelayed(initiator!!, fuse)

            return Unit
        }

    val disarm: Unit
        get() {
            initiator?.let { case.removeCallbacks(it) }
            initiator = null
            return Unit
        }

}
