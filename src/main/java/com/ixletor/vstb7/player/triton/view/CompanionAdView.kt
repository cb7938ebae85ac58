/*
 * Shows one companion ad of a Triton stream in a WebView sized to the banner: the ad whose size
 * matches the view's, else the first. Once its page has loaded, the ad's impressions and creative
 * events are tracked and the listener hears that the ad is visible; a press tracks the click and
 * hands the click-through URL to the listener. Load failures reach the listener
 * as errors.
 */
package com.ixletor.vstb7.player.triton.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.triton.model.ad.CompanionAd
import com.ixletor.vstb7.player.triton.model.ad.trackAdClicks
import com.ixletor.vstb7.player.triton.model.ad.trackAdCreatives
import com.ixletor.vstb7.player.triton.model.ad.trackAdImpressions

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class CompanionAdView(context: Context) : FrameLayout(context) {

    interface CompanionAdListener {
        fun onCompanionAdClicked(companionAdView: CompanionAdView, clickThroughURL: String)
        fun onCompanionAdVisible(companionAdView: CompanionAdView)
        fun onCompanionAdGone(companionAdView: CompanionAdView)
        fun onCompanionAdError(companionAdView: CompanionAdView, error: Error)
    }

    private var companionAdListener: CompanionAdListener? = null
    private var companionAdViewWidth = 0
    private var companionAdViewHeight = 0
    private var companionAd: CompanionAd? = null

    // The ad shown whose page has not finished loading yet; cleared once it shows or fails.
    private var loadingCompanionAd: CompanionAd? = null

    private val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                loadingCompanionAd?.let {
                    loadingCompanionAd = null
                    it.trackAdImpressions()
                    it.trackAdCreatives()
                    companionAdListener?.onCompanionAdVisible(this@CompanionAdView)
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    loadingCompanionAd = null
                    companionAdListener?.onCompanionAdError(this@CompanionAdView, Error.create(265987, error.description.toString()))
                }
            }
        }
    }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        setOnClickListener {
            companionAd?.let { ad ->
                ad.trackAdClicks()
                ad.clickThroughURL?.let { companionAdListener?.onCompanionAdClicked(this, it) }
            }
        }
    }

    /** Sizes the ad to [width] x [height] (density-independent pixels, as the ad sizes are given). */
    fun setCompanionAdViewSize(width: Int, height: Int) {
        companionAdViewWidth = width
        companionAdViewHeight = height
        val density = resources.displayMetrics.density
        webView.layoutParams = LayoutParams((width * density).toInt(), (height * density).toInt(), Gravity.CENTER)
    }

    fun setCompanionAdListener(listener: CompanionAdListener) {
        companionAdListener = listener
    }

    fun showCompanionAdView(companionAds: List<CompanionAd>) {
        val ad = companionAds.firstOrNull { it.width == companionAdViewWidth && it.height == companionAdViewHeight }
            ?: companionAds.firstOrNull() ?: return
        companionAd = ad
        loadingCompanionAd = ad
        val resource = ad.resourceURL.orEmpty()
        // An HTMLResource holds the page itself; the other resources are URLs.
        if (URLUtil.isNetworkUrl(resource)) webView.loadUrl(resource)
        else webView.loadDataWithBaseURL(null, resource, "text/html", "UTF-8", null)
    }

    // Presses go to the ad as a whole, not to the page inside it.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        companionAdListener?.onCompanionAdGone(this)
    }
}
