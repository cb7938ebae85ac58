/*
 * Builds an AdsLoaderManager from a platform-neutral context argument, which must be an Android
 * Context or the cast throws ClassCastException.
 */
package com.ixletor.vstb7.player.ima

import android.content.Context
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ima.internal.sdk.AdsLoaderManager

internal object AdsLoaderManagerFactory {
    fun createAdsLoaderManager(platformContext: Any, adUIElementVisibilityPreference: IMAAdUIVisibilityPreference? = null): AdsLoaderManager {
        return AdsLoaderManager(platformContext as Context, adUIElementVisibilityPreference, defaultPlayerLogger)
    }
}
