/*
 * Picks a license handler from the media type and DRM scheme: only DASH with Widevine gets
 * DashWidevineLicenseHandler, and every other pair gets the no-op handler. The companion builds
 * the HTTP data source factory, preferring the platform HttpEngine, then Cronet, and finally the
 * default HTTP stack with a process-wide cookie handler. The engines and executor are created
 * lazily at most once and shared by all factories it returns.
 */
package com.ixletor.vstb7.player.internal.exo.drm.license

import android.net.http.HttpEngine
import android.os.Build
import android.os.ext.SdkExtensions

import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.HttpEngineDataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.drm.DRMDelegate
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.util.getApplicationContext

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.Executors

internal class DefaultLicenseHandlerFactory(
    private val drmDelegate: DRMDelegate,
    private val logger: Logger,
) : LicenseHandlerFactory {
    override fun createLicenseHandler(mediaType: MediaType, drmScheme: DRMScheme): LicenseHandler {
        return if (mediaType == MediaType.DASH && drmScheme == DRMScheme.WIDEVINE) {
                DashWidevineLicenseHandler(
                    drmDelegate = drmDelegate,
                    logger = logger
                )
            } else {
                NoOpLicenseHandler()
            }
        }

    internal companion object {
        /**
         * One single-threaded executor serves both the HttpEngine and Cronet factories, so their
         * work runs on the same thread.
         */
        private val sharedExecutor by lazy { Executors.newSingleThreadExecutor() }

        /**
         * Lazy, so the engine is built only the first time the HttpEngine branch runs.
         */
        private val sharedHttpEngine by lazy { HttpEngine.Builder(getApplicationContext()).build() }

        /**
         * May yield null, which the caller checks; lazy caches that null too, so later calls do
         * not try again.
         */
        private val sharedCronetEngine by lazy { CronetUtil.buildCronetEngine(getApplicationContext()) }

        internal fun initHttpDataSourceFactory(): HttpDataSource.Factory {
            // The SDK_INT check must come first because SdkExtensions.getExtensionVersion exists
            // only from API 30; HttpEngine also needs S extension version 7.
            if (Build.VERSION.SDK_INT >= 30 &&
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 7
            ) {
                val httpEngine = sharedHttpEngine

                return HttpEngineDataSource.Factory(httpEngine, sharedExecutor)
            }

            val cronetEngine = sharedCronetEngine

            return if (cronetEngine != null) {
                CronetDataSource.Factory(cronetEngine, sharedExecutor)
            } else {
                // Sets the JVM-wide default cookie handler, used by the HttpURLConnection stack
                // behind DefaultHttpDataSource; each call that reaches this branch replaces it,
                // accepting cookies only from the server that sent them.
                CookieHandler.setDefault(
                    CookieManager().apply {
                        setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
                    }
                )

                DefaultHttpDataSource.Factory()
            }
        }
    }
}
