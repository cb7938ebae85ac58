/*
 * The QpNxgBannerView component's view: a frame the banner view manager puts the companion ad view into.
 */
package com.ixletor.playback.view

import android.content.Context
import android.widget.FrameLayout

class BannerView(context: Context) : FrameLayout(context)
