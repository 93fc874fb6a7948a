/*
 * Adds animation helpers to views and animators: circular hide and reveal effects, and shortcuts
 * for attaching start, end and cancel callbacks. Each effect defers its work with post so width
 * and height are read after layout, then builds an AnimatorSet centred on the view. The reveal and
 * hide helpers chain these callbacks to change visibility and enabled state at the right moment
 * and to hand control back to the caller's lambda.
 */
package com.mivatia.shared.util.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewAnimationUtils
import com.mivatia.shared.R
import com.google.android.material.circularreveal.CircularRevealCompat
import com.google.android.material.circularreveal.CircularRevealWidget
import kotlin.math.sqrt

fun <T> T.circularHide(duration: Long = 500, startDelay: Long = 0, onCompletion: T.() -> Unit = {})
    where T : View {
    post {

        val centerX = width / 2
        val centerY = height / 2
        // The diagonal halved is the distance from centre to corner, so the circle covers the
        // whole view: a 300 by 400 view gives a diagonal of 500 and a radius of 250.
        val startRadius = sqrt((width * width + height * height).toDouble()).toInt()

        val circularAnimator = AnimatorSet()
        try {
            // If creating the reveal throws, the set is started with no child animation.
            circularAnimator.playTogether(ViewAnimationUtils.createCircularReveal(this, centerX, centerY, (startRadius / 2).toFloat(), 0f))
        } catch (e: Exception) { }

        circularAnimator.duration = duration
        circularAnimator.startDelay = startDelay
        // The view is disabled and hidden only after the circle has shrunk to zero, then the
        // caller's callback runs with the view as receiver.
        circularAnimator.onEnd {
            isEnabled = false
            invisible()
            onCompletion(this)
        }
        circularAnimator.start()

    }
}

/**
 * Each call adds a separate listener, so repeated calls stack rather than replace; returning the
 * same Animator allows chaining.
 */
fun Animator.onStart(onStart: (animation: Animator?) -> Unit): Animator {
    addListener(object  : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            onStart(animation)
        }
    })
    return this
}
fun Animator.onEnd(onEnd: (animation: Animator?) -> Unit): Animator {
    addListener(object  : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd(animation)
        }
    })
    return this
}
fun Animator.onCancel(onCancel: (animation: Animator?) -> Unit): Animator {
    addListener(object  : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            onCancel(animation)
        }
    })
    return this
}


fun <T> T.circularReveal(duration: Long = 500, startDelay: Long = 0, onStart: T.() -> Unit = {})
    where T : View {
    post {

        val centerX = width / 2
        val centerY = height / 2
        // Same radius rule as circularHide, but growing from 0 to half the diagonal.
        val endRadius = sqrt((width * width + height * height).toDouble()).toInt()

        val circularAnimator = AnimatorSet()
        try {
            circularAnimator.playTogether(ViewAnimationUtils.createCircularReveal(this, centerX, centerY, 0f, (endRadius / 2).toFloat()))
        } catch (e: Exception) { }

        circularAnimator.duration = duration
        circularAnimator.startDelay = startDelay
        // Visibility, alpha and enabled state are restored when the animation starts, so the view
        // is shown as the circle begins to grow.
        circularAnimator.onStart {
            visible()
            alpha = 1f
            isEnabled = true
            onStart(this)
        }

        circularAnimator.start()
    }
}


@SuppressLint("ObjectAnimatorBinding")
fun <T> T.circularRevealLayout() where T : View, T : CircularRevealWidget {
    // Hiding and zeroing alpha before post keeps the view from appearing at full opacity during
    // the frame before the reveal starts.
    invisible()
    alpha = 0f
    post {

        val centerX = width / 2
        val centerY = height / 2
        val endRadius = sqrt((width * width + height * height).toDouble()).toInt()

        val circularAnimator = AnimatorSet()

        try {
            val backgroundAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)

            val scrimAnimator = CircularRevealCompat.createCircularReveal(
                    this,
                    centerX.toFloat(),
                    centerY.toFloat(),
                    0f,
                    (endRadius / 2).toFloat()
            )

            // The scrim fades from the deemphasized colour to 0 while the circle grows and alpha
            // rises from 0 to 1, all over the fixed 500 ms.
            val scrimColorAnimator = ObjectAnimator.ofArgb(
                    this,
                    CircularRevealWidget.CircularRevealScrimColorProperty.CIRCULAR_REVEAL_SCRIM_COLOR,
                    context.colors[R.color.deemphasizedColor], 0
            )

            circularAnimator.playTogether(scrimAnimator, scrimColorAnimator, backgroundAlphaAnimator)
        } catch (e: Exception) { }

        circularAnimator.duration = 500
        circularAnimator.onStart {
            visible()
        }

        circularAnimator.start()
    }

}
