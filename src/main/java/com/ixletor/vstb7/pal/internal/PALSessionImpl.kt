/*
 * Wraps the Google PAL nonce APIs behind PALSession. The constructor creates a NonceLoader with
 * the consent settings. initialize() suspends while a nonce request built from the configuration
 * loads a NonceManager. The success listener stores that manager and resumes with its nonce. The
 * failure listener resumes with an Error instead. The touch, click and playback methods only
 * forward to the stored manager. Until initialize() has succeeded, they do nothing.
 */
package com.ixletor.vstb7.pal.internal

import android.content.Context
import android.view.MotionEvent
import com.google.ads.interactivemedia.pal.ConsentSettings
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.pal.PALSession
import com.ixletor.vstb7.pal.model.PALConfiguration
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implementation of the [PALSession] contract.
 */
internal class PALSessionImpl(
  context: Context,
  private val palConfiguration: PALConfiguration,
  allowStorage: Boolean,
  internal val logger: Logger = defaultLogger,
) : PALSession {

  /**
   * [NonceManager]: used to notify Google PAL of ad touches, clicks and playback events.
   */
  private var nonceManager: NonceManager? = null

  /** [NonceRequest]: passed to the [NonceLoader] to load a [NonceManager]. */
  private lateinit var nonceRequest: NonceRequest

  /** [NonceLoader]: Used to load a [NonceManager] from a [NonceRequest]. */
  private var nonceLoader: NonceLoader? = null

  /**
   * Storage consent is fixed when the loader is created, so it cannot change for this session.
   */
  init {
    val consentSettings = ConsentSettings.builder().allowStorage(allowStorage).build()
    nonceLoader = NonceLoader(context, consentSettings)
  }

  private fun createNonceRequest(palConfig: PALConfiguration): NonceRequest {
    val builder = NonceRequest.builder()

    // Optional settings are passed on only when non-null, so the PAL builder's own defaults apply
    // otherwise. Required ones are always set.
    palConfig.continuousPlayback?.also { builder.continuousPlayback(it) }
    builder.descriptionURL(palConfig.descriptionUrl.toString())
    builder.iconsSupported(palConfig.iconsSupported)
    // The configured value is converted with toInt() before it reaches the builder.
    palConfig.nonceLengthLimit?.also { builder.nonceLengthLimit(it.toInt()) }
    builder.playerType(palConfig.playerType)
    builder.playerVersion(palConfig.playerVersion)
    builder.ppid(palConfig.ppid)
    palConfig.willAdAutoplay?.also { builder.willAdAutoPlay(it) }
    palConfig.willAdPlayMuted?.also { builder.willAdPlayMuted(it) }
    palConfig.videoHeight?.also { builder.videoPlayerHeight(it.toInt()) }
    palConfig.videoWidth?.also { builder.videoPlayerWidth(it.toInt()) }
    builder.omidPartnerName(palConfig.omidPartnerName)
    builder.omidPartnerVersion(palConfig.omidPartnerVersion)
    builder.omidVersion(palConfig.omidVersion)

    return builder.build()
  }

  private fun initializeInner(callback: (Result<String, Error>) -> Unit) {
    // A fresh request is built on each call, so configuration values are read at initialize time,
    // not at construction.
    nonceRequest = createNonceRequest(palConfiguration)
    val loadTask = nonceLoader?.loadNonceManager(nonceRequest)

    loadTask
      ?.addOnSuccessListener { loadedNonceManager ->
        logger.trace { "PAL session initialized" }

        // Storing the manager here is what enables the forwarding methods below.
        nonceManager = loadedNonceManager
        val nonce = loadedNonceManager.nonce
        logger.trace { "Nonce generated" }
        callback(Result.Success(nonce))
      }
      ?.addOnFailureListener { exception ->
        val errorLog = "PAL session initialization failed: ${exception.message}"
        logger.trace { errorLog }
        // The failure carries code 1281 and a message that includes the exception's message.
        callback(Result.Failure(Error.create(1281, errorLog)))
      }
  }

  override suspend fun initialize(): Result<String, Error> {
    // Suspends until SessionInitCallback resumes the continuation from one of the load task's
    // listeners.
    return suspendCancellableCoroutine { continuation ->
      initializeInner(
        SessionInitCallback(
          continuation = continuation,
          session = this@PALSessionImpl,
        )
      )
    }
  }

  override fun onVideoViewTouch(motionEvent: MotionEvent) {
    // The safe call turns touches before a successful initialize into no-ops. The other forwarders
    // behave the same way.
    nonceManager?.sendAdTouch(motionEvent)
  }

  override fun sendClick() {
    nonceManager?.sendAdClick()
  }

  override fun sendPlaybackEnd() {
    nonceManager?.sendPlaybackEnd()
  }

  override fun sendPlaybackStart() {
    nonceManager?.sendPlaybackStart()
  }
}
