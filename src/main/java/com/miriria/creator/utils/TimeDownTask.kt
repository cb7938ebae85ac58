/*
 * TimeDownView's countdown: each tick of its timer (a background thread) is handed to the main thread, where the
 * view shows the seconds left and tells its listener; at zero the listener hears onFinish.
 */
package com.miriria.creator.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.TimerTask

class TimeDownTask(private val view: TimeDownView) : TimerTask() {
    override fun run() {
        view.timeDownHandler()?.sendEmptyMessage(0)
    }
}

class TimeDownHandler(private val view: TimeDownView) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        val left = view.leftTime()
        if (left > view.minCount()) {
            view.text = left.toString()
            view.startScaleAnimation()
            view.timeDownListener()?.onTick(left)
            view.setLeftTime(left - 1)
        } else {
            view.text = ""
            view.stopAnimation()
            view.timeDownListener()?.onFinish(left)
        }
    }
}
