/*
 * Shows companion banner ads inside a React Native view. When JS sets the ad cue point prop, the
 * map is turned into cue point metadata, and a CompanionAdView is sized and passed to
 * CompanionAdEventProcessor. Once ad info arrives, that ad view is added to the current
 * BannerView. Clicks, presentations and errors go back to JS as device events tagged with the
 * player ID. The fields hold the latest values set through any view of this manager.
 */
package com.ixletor.playback

import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.ixletor.playback.view.BannerView
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.triton.ad.CompanionAdEventProcessor
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.player.triton.view.CompanionAdView
import com.ixletor.vstb7.util.applicationContext

/**Companion ad banner view manager*/
class QpNxgBannerViewManager : SimpleViewManager<BannerView>() {
    /**
     * Stays -1 until the playerID prop is set, and sendEvent copies it into every event payload.
     */
    private var mPlayerID = -1
    private var adCuePoint: ReadableMap?= null
    private var bannerView: BannerView? = null
    lateinit var reactContext: ReactContext
    /**
     * Default banner size is 300 by 250, replaced by the width and height props. It is read only
     * when loadBannerView builds an ad view, so a later change does not resize an ad already
     * shown.
     */
    private var bannerWidth: Int = 300
    private var bannerHeight: Int = 250

    companion object {
        private const val COMPONENT_NAME = "QpNxgBannerView"
    }

    override fun getName(): String {
        return COMPONENT_NAME
    }

    @ReactProp(name = "adCuepointEvent")
    fun setAdCuePointEvent(contentView: BannerView?, adCuePointEvent: ReadableMap?) {
        // Each new cue point replaces the stored one, points bannerView at this view and builds a
        // fresh ad view at once. A null cue point makes loadBannerView return without showing
        // anything.
        adCuePoint = adCuePointEvent
        bannerView = contentView
        loadBannerView()
    }

    @ReactProp(name = "height")
    fun setHeight(contentView: BannerView?, height: Int) {
        bannerHeight = height
    }

    @ReactProp(name = "playerID")
    fun setPlayerId(contentView: BannerView?, id: Int) {
        Log.i(COMPONENT_NAME,"setPlayerID: ${id}")
        this.mPlayerID = id
    }

    @ReactProp(name = "width")
    fun setWidth(contentView: BannerView?, width: Int) {
        bannerWidth = width
    }

    override fun createViewInstance(context: ThemedReactContext): BannerView {
        Log.i(COMPONENT_NAME,"created view")
        // Kept so the companion ad listener can emit events; each new view overwrites it.
        reactContext = context
        return BannerView(context)
    }


    private val companionAdListener: CompanionAdView.CompanionAdListener = object : CompanionAdView.CompanionAdListener {
        override fun onCompanionAdClicked(companionAdView: CompanionAdView, clickThroughURL: String) {
            // The payload carries the click-through URL under the event's own name, and sendEvent
            // then adds playerID.
            val map = Arguments.createMap()
            map.putString("bannerViewDidClick", clickThroughURL)
            sendEvent(reactContext, "bannerViewDidClick", map)
        }
        override fun onCompanionAdVisible(companionAdView: CompanionAdView) {
            val map = Arguments.createMap()
            map.putBoolean("bannerViewDidPresentAd", true)
            sendEvent(reactContext, "bannerViewDidPresentAd", map)
        }

        override fun onCompanionAdGone(companionAdView: CompanionAdView) {

        }

        override fun onCompanionAdError(companionAdView: CompanionAdView, error: Error) {
            // The error is converted by PlaybackConversionUtils.toPlayerErrorJS and emitted as
            // bannerViewFailed.
            val map = PlaybackConversionUtils.toPlayerErrorJS(error)
            sendEvent(reactContext, "bannerViewFailed", map)
        }
    }
    private fun sendEvent(reactContext: ReactContext?, eventName: String, params: WritableMap) {
        if (reactContext == null) {
            return
        }
        Log.d("QpNxgPlayer", "sendEvent: >>$eventName<<")
        // Writes into the caller's map so every event names its player, or -1 if playerID was
        // never set.
        params.putInt("playerID", mPlayerID)

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    // Attach the companion ads container to the banner view.
    private fun attachToView(bannerView: BannerView?, companionAdView: CompanionAdView?) {
        // The ad view fills the banner and replaces the companion ad view shown before; it is
        // inserted at index 0, beneath any other children the BannerView holds.
        val companionLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        companionLayoutParams.gravity = Gravity.CENTER
        if (companionAdView != null) {
            bannerView?.let { view ->
                for (i in view.childCount - 1 downTo 0) {
                    if (view.getChildAt(i) is CompanionAdView) view.removeViewAt(i)
                }
            }
            bannerView?.addView(companionAdView, 0, companionLayoutParams)
        }
    }

     private fun loadBannerView() {
        val adCuePointMetadata: AdCuePointMetadata? = adCuePoint?.let {
            PlaybackConversionUtils.toAdCuepoints(
                it
            )
        }

        // If no ad tag URL is available. Do not display the companion ads.
        val vastAdTagUrlNotAvailable = !(adCuePointMetadata?.vastInline?.isNotEmpty() == true)
        val vastAdTagRemoteUrlNotAvailable = !(adCuePointMetadata?.vastRemote?.isNotEmpty() == true)
        val isAdTagInlineNullOrBlank = adCuePointMetadata?.vastInline?.isNullOrBlank() ?: true
        val isAdTagRemoteNullOrBlank = adCuePointMetadata?.vastRemote?.isNullOrBlank() ?: true

        // Returns only when all four flags hold, meaning inline and remote are each null or empty.
        // For example, inline and remote both null returns here, while an inline value of three
        // spaces clears the first flag, so loading continues.
        if (vastAdTagUrlNotAvailable && vastAdTagRemoteUrlNotAvailable && isAdTagInlineNullOrBlank && isAdTagRemoteNullOrBlank) {
            return
        }

        // A new CompanionAdView, built on the application context rather than the React context,
        // is made on every call.
        val companionAdView = CompanionAdView(applicationContext)

        // Size the companion ads to the configured banner size
        companionAdView.setCompanionAdViewSize(bannerWidth, bannerHeight)
        // The listener is set before processing, so this ad's clicks, visibility and errors reach
        // JS.
        companionAdView.setCompanionAdListener(companionAdListener)

        val eventProcessor = CompanionAdEventProcessor()
        // The callback receives ad info or null, and its second argument is ignored.
        eventProcessor.processCompanionAdEvent(adCuePointMetadata) { info, _ ->
            // Show the companion ads only if their information is available
            if (info != null) {
                companionAdView.showCompanionAdView(info)

                // Attach the companion ad view onto the main UI
                attachToView(this.bannerView, companionAdView)
            }
        }


    }

}
