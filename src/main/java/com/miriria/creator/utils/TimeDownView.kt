/*
 * Text view meant to show a countdown. It owns a java.util.Timer, a TimeDownTask and a
 * TimeDownHandler, both built around this view, and exposes its counters and helpers through
 * accessor methods so those objects can read and drive it. startTimer stores the starting time and
 * schedules the task at once and then every interval. stopTimer cancels the task and the timer and
 * clears the handler's messages, leaving timer null. Hiding the view stops drawing and drops the
 * task.
 */
package com.miriria.creator.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatTextView
import common.Dimensions
import java.util.Timer

class TimeDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Created by initView and set to null by stopTimer; startTimer creates it again when it is
     * null.
     */
    private var timer: Timer? = null
    private var timeDownTask: TimeDownTask? = null

    private var leftTime = 0
    private var animIncTime = 0

    private var scaleAnimation: ScaleAnimation? = null
    private var timeDownListener: OnTimeDownListener? = null
    private var handler: TimeDownHandler? = null


    /**
     * Timer period in milliseconds, and also the scale animation's duration, so one shrink takes
     * one tick.
     */
    private val intervalTimes = 1000L

    private val defaultDrawFlag = 1
    /**
     * 0 skips all drawing; setVisibility(VISIBLE) sets it back to defaultDrawFlag.
     */
    private var drawFlag = 1


    private val totalCount = 1
    private var currentCount = 1

    private val hasAnim = true


    fun initView() {
        if (timer == null) {
            timer = Timer()
        }
        if (handler == null) {
            handler = TimeDownHandler(this)
        }
        gravity = Gravity.CENTER
        if (scaleAnimation == null) {
            // Shrinks from full size to 60% around the view's centre.
            scaleAnimation = ScaleAnimation(
                1f, 0.6f, 1f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation?.duration = intervalTimes
        }
    }

    interface OnTimeDownListener {
        fun onStart(time: Int)
        fun onTick(time: Int)
        fun onFinish(time: Int)
    }

    override fun onDraw(canvas: Canvas) {
        // With the flag at 0 nothing is drawn, but the view keeps its size in the layout.
        if (drawFlag == 0) return
        super.onDraw(canvas)
    }

    fun stopAnimation() {
        clearAnimation()
    }

    fun totalCount() = totalCount
    fun currentCount() = currentCount
    fun minCount() = 0
    fun leftTime() = leftTime
    fun timeDownHandler() = handler
    fun timeDownListener() = timeDownListener
    fun animIncTime() = animIncTime

    fun setLeftTime(time: Int) {
        leftTime = time
    }

    fun setDrawFlag(flag: Int) {
        drawFlag = flag
    }

    fun startScaleAnimation() {
        if (hasAnim) {
            startAnimation(scaleAnimation)
        }
    }

    fun stopTimer() {
        timeDownTask?.cancel()
        timeDownTask = null
        timer?.cancel()
        timer?.purge()
        timer = null
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Reuses an existing task. java.util.Timer throws IllegalStateException for a task that was
     * already scheduled or cancelled, so stopTimer or hiding the view must clear the task before a
     * second start.
     */
    fun startTimer(time: Int) {
        leftTime = time
        animIncTime = 0

        if (timer == null) {
            timer = Timer()
        }
        if (timeDownTask == null) {
            timeDownTask = TimeDownTask(this)
        }
        timer?.schedule(timeDownTask, 0, intervalTimes)
    }

    fun setOnTimeDownListener(timeDownListener: OnTimeDownListener) {
        this.timeDownListener = timeDownListener
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any state other than VISIBLE, both INVISIBLE and GONE, stops drawing and cancels the
        // task; the timer itself stays alive.
        if (visibility == View.VISIBLE) {
            drawFlag = defaultDrawFlag
        } else {
            drawFlag = 0
            timeDownTask?.cancel()
            timeDownTask = null
        }
    }

    init {
        // Runs first so that the timer, handler and animation exist before any startTimer or
        // startScaleAnimation call.
        initView()
        textSize = Dimensions.scaledTextSize(50f, context)

    }

    companion object
}
