/*
 * A custom view that draws three dots in a horizontal row centred in the view and makes them jump
 * one after another. Radius, spacing, jump height, duration and interpolator come from XML
 * attributes, with the field values as defaults. Each dot has its own animator that writes its
 * vertical offset into positions and invalidates the view, and onDraw reads those offsets. An
 * AnimatorSet plays the three animators in sequence and restarts itself on end while the view is
 * attached; attaching starts the loop and detaching stops it.
 */
package com.ef.easyfundraising.donationReminder

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import com.ef.easyfundraising.R

class JumpingDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var circleRadius = 16f
    private var circleMargin = 20f
    private var animDistance = 50f
    private var animDuration = 500L
    /**
     * Index into the when in init: 0 accelerate, 1 decelerate, 2 accelerate-decelerate, 3
     * anticipate, 4 anticipate-overshoot, 5 linear, 6 overshoot; any other value falls back to
     * accelerate-decelerate.
     */
    private var animInterpolator = 0

    val COLOR_INK = Color.parseColor("#0C4758")
    val COLOR_WHITE = Color.WHITE
    val CIRCLE_COUNT = 3

    /**
     * Upward offset of each dot in pixels, indexed like the animators; it holds three entries to
     * match CIRCLE_COUNT.
     */
    private val positions = mutableListOf(0f, 0f, 0f)
    private val animatorSet = AnimatorSet()
    /**
     * Checked by the end listener so that ending the set on detach does not restart it.
     */
    private var detached = false
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.RED
    }

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.JumpingDotsView, 0, 0
        ).apply {
            circleRadius = getDimension(
                R.styleable.JumpingDotsView_circleRadius,
                circleRadius
            )
            circleMargin = getDimension(
                R.styleable.JumpingDotsView_circleMargin,
                circleMargin
            )
            animDistance = getDimension(
                R.styleable.JumpingDotsView_animDistance,
                animDistance
            )
            animDuration = getInt(
                R.styleable.JumpingDotsView_animDuration,
                animDuration.toInt()
            ).toLong()
            animInterpolator = getInt(
                R.styleable.JumpingDotsView_animInterpolator,
                animInterpolator
            )
            recycle()
        }

        val animators = mutableListOf<Animator>()
        // The interpolator is read once here, so attribute values are fixed for the lifetime of
        // the view.
        for (i in 0 until CIRCLE_COUNT) {
            val interpolator = when (animInterpolator) {
                0 -> AccelerateInterpolator()
                1 -> DecelerateInterpolator()
                2 -> AccelerateDecelerateInterpolator()
                3 -> AnticipateInterpolator()
                4 -> AnticipateOvershootInterpolator()
                5 -> LinearInterpolator()
                6 -> OvershootInterpolator()
                else -> AccelerateDecelerateInterpolator()
            }
            // Repeating once in REVERSE moves the dot up and back down, so one jump lasts 2 ×
            // animDuration; with the 500 ms default, a full round of three dots takes 3 s.
            val animator = ObjectAnimator.ofFloat(0f, animDistance).apply {
                duration = animDuration
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                this.interpolator = interpolator
                addUpdateListener {
                    // The captured i ties each animator to its own dot.
                    positions[i] = it.animatedValue as Float
                    invalidate()
                }
            }
            animators.add(animator)
        }
        animatorSet.playSequentially(animators)
        // Restart the whole sequence when it finishes so the dots keep jumping
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}
            // end() in onDetachedFromWindow also reaches this callback, which is why detached is
            // set before end() is called.
            override fun onAnimationEnd(animator: Animator) {
                // The finished set is restarted, so the loop continues until the view is detached.
                if (!detached) animator.start()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Distance between the centres of the first and last dots; with the defaults, 2 × (32 +
        // 20) = 104.
        val noDotWidth =
            (CIRCLE_COUNT - 1) * (2 * circleRadius + circleMargin)
        // Starts half of that span left of centre so the row is centred: in a 300 px wide view the
        // first centre is at 150 − 52 = 98. width / 2 is integer division.
        val leftPos = (width / 2) - noDotWidth / 2
        var curLeftPos = leftPos.toFloat()

        for (i in 0 until CIRCLE_COUNT) {
            // A dot at rest is white, and turns ink-coloured only while it is off the baseline.
            paint.color = if (positions[i] == 0f) COLOR_WHITE else COLOR_INK
            canvas.drawCircle(
                curLeftPos,
                height / 2f - positions[i],
                circleRadius,
                paint
            )
            curLeftPos += circleRadius * 2 + circleMargin
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        // The flag is set first so that the end callback triggered by end() sees it and does not
        // restart the set.
        animatorSet.end()
    }
}
