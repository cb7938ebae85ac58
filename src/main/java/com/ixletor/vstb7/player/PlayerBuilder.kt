/*
 * Gathers playback settings through chained setters, each of which stores one value and returns
 * the same builder, then passes them all to a CorePlayer when build is called. Fields that are
 * never set keep the defaults declared below: DASH media, Widevine DRM, playback allowed on
 * insecure devices, and the built-in network stack. build reads the shared playback looper from
 * PlayerGlobalResources, so acquirePlayerResources should run first. The class is open and
 * mediaURL is protected, so subclasses can override build and read the URL.
 */
package com.ixletor.vstb7.player

import android.app.Application
import android.view.Surface
import android.view.View
import androidx.media3.common.MediaMetadata
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.internal.CorePlayer
import com.ixletor.vstb7.player.internal.defaultCorePlayerLogger
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.DecoderConfiguration
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig

/**
 * build does not change any field, so one configured builder can create several players with the
 * same settings.
 */
open class PlayerBuilder {

  /**
   * Stays empty until mediaURL is called. build also uses it as the download ID when downloadID is
   * blank.
   */
  protected var mediaURL: String = ""
  private var mediaMetadata: MediaMetadata? = null
  private var mediaType: MediaType = MediaType.DASH
  private var drmLicenseURL: String? = null
  private var drmScheme: DRMScheme = DRMScheme.WIDEVINE
  private var downloadID: String = ""
  private var userAgent: String? = null
  private var playbackProperties: PlaybackProperties = PlaybackProperties()
  private var logger: Logger = defaultCorePlayerLogger
  private var thumbnailPreviewEndpointUrl: String? = null
  private var maxConcurrentThumbnailDownloads: Int? = null
  private var thumbnailPreviewConfig: ThumbnailPreviewConfig? = null
  /**
   * Only enableSecurityChecks switches this to false, and no setter switches it back.
   */
  private var allowPlaybackOnInsecureDevice = true
  private var excludeMediaSession = false
  /**
   * Passed to CorePlayer as is. It is replaced only when enableSecurityChecks gets a non-null
   * list.
   */
  private var additionalSecurityPolicy = emptyList<Int>()
  private var repeatPlaybackOnStreamEnd = false
  private var networkStack: NetworkStack = NetworkStack.BUILT_IN
  private var preferredAudioMimeTypes: Array<String>? = null
  private var preferredVideoMimeTypes: Array<String>? = null
  private var preferredSubtitleLanguage: String? = null
  private var preferredAudioLanguage: String? = null
  private var seekPreference: SeekPreference? = null
  private var renderingView: View? = null
  private var renderingSurface: Surface? = null
  /**
   * Null values are allowed here but are dropped in build.
   */
  private var customHeaders: Map<String, String?>? = null
  private var decoderConfiguration: DecoderConfiguration = DecoderConfiguration()

  fun mediaURL(url: String) = apply { this.mediaURL = url }

  fun mediaType(type: MediaType) = apply { this.mediaType = type }

  fun drmLicenseURL(url: String) = apply { this.drmLicenseURL = url }

  fun drmScheme(scheme: DRMScheme) = apply { this.drmScheme = scheme }

  fun downloadID(id: String) = apply { this.downloadID = id }

  fun userAgent(agent: String) = apply { this.userAgent = agent }

  fun playbackProperties(properties: PlaybackProperties) = apply {
    this.playbackProperties = properties
  }

  /**
   * Always disables playback on insecure devices. A null policies argument keeps the current list,
   * so calling with listOf(1) and then with no argument leaves listOf(1) in place.
   */
  fun enableSecurityChecks(policies: List<Int>? = null) = apply {
    this.allowPlaybackOnInsecureDevice = false
    policies?.let {
      additionalSecurityPolicy = it
    }
  }

  fun repeatPlaybackOnStreamEnd(repeatPlayback: Boolean) = apply {
    this.repeatPlaybackOnStreamEnd = repeatPlayback
  }

  fun logger(logger: Logger) = apply {
    this.logger = logger
  }

  /**
   * All three fields are overwritten together, so a second call that leaves out the optional
   * arguments resets them to null.
   */
  fun thumbnailPreviewProperties(
          thumbnailPreviewEndpointUrl: String,
          maxConcurrentThumbnailDownloads: Int? = null,
          thumbnailPreviewConfig: ThumbnailPreviewConfig? = null
  ) = apply {
    this.thumbnailPreviewEndpointUrl = thumbnailPreviewEndpointUrl
    this.maxConcurrentThumbnailDownloads = maxConcurrentThumbnailDownloads
    this.thumbnailPreviewConfig = thumbnailPreviewConfig
  }

  /**
   * Calling this with no argument resets the stack to BUILT_IN.
   */
  fun networkStack(networkStack: NetworkStack = NetworkStack.BUILT_IN) = apply {
    this.networkStack = networkStack
  }

  fun mediaMetadata(mediaMetadata: MediaMetadata) = apply {
    this.mediaMetadata = mediaMetadata
  }

  fun preferredAudioMimeTypes(preferredAudioMimeTypes: Array<String>) = apply {
    this.preferredAudioMimeTypes = preferredAudioMimeTypes
  }
  fun preferredVideoMimeTypes(preferredVideoMimeTypes: Array<String>) = apply {
    this.preferredVideoMimeTypes = preferredVideoMimeTypes
  }

  fun preferredSubtitleLanguage(languageCode: String) = apply {
    this.preferredSubtitleLanguage = languageCode
  }

  fun preferredAudioLanguage(languageCode: String) = apply {
    this.preferredAudioLanguage = languageCode
  }

  fun seekPreference(seekPreference: SeekPreference) = apply {
    this.seekPreference = seekPreference
  }

  /**
   * The view and the surface are stored separately, and both are passed on if both are set.
   */
  fun setRenderingView(view: View) = apply {
    this.renderingView = view
  }

  fun setRenderingSurface(surface: Surface) = apply {
    this.renderingSurface = surface
  }

  /**
   * Passing null clears any headers set earlier.
   */
  fun setCustomHeaders(customHeaders: Map<String, String?>?) = apply {
    this.customHeaders = customHeaders
  }

  fun setDecoderConfiguration(decoderConfiguration: DecoderConfiguration) = apply {
    this.decoderConfiguration = decoderConfiguration
  }

  fun excludeMediaSession(excludeMediaSession: Boolean) = apply {
    this.excludeMediaSession = excludeMediaSession
  }

  /**
   * check throws IllegalStateException when platformContext is not an Application. Header entries
   * with null values are filtered out, so {"A" to "1", "B" to null} becomes {"A" to "1"}. The
   * player is built without playlist items.
   */
  open fun build(platformContext: Any): Player {
    check(platformContext is Application)

    // playbackLooper is null until PlayerGlobalResources.acquirePlayerResources() has run. A blank
    // downloadID falls back to the media URL, so "" with URL "u" gives "u". Background audio
    // playback is always off here.
    return CorePlayer(
      playbackLooper = PlayerGlobalResources.playbackLooper,
      contentURL = mediaURL,
      mediaType = mediaType,
      licenseURL = drmLicenseURL,
      drmScheme = drmScheme,
      downloadID = downloadID.ifBlank { mediaURL },
      mediaPlaylistItems = null,
      appContext = platformContext,
      playerLogger = logger,
      userAgent = userAgent,
      playbackProperties = playbackProperties,
      thumbnailPreviewURL = thumbnailPreviewEndpointUrl,
      maxConcurrentThumbnailDownloads = maxConcurrentThumbnailDownloads,
      thumbnailPreviewConfig = thumbnailPreviewConfig,
      allowPlaybackOnInsecureDevice = allowPlaybackOnInsecureDevice,
      additionalSecurityPolicy = additionalSecurityPolicy,
      repeatPlaybackOnStreamEnd = repeatPlaybackOnStreamEnd,
      networkStack = networkStack,
      mediaMetadata = mediaMetadata,
      preferredAudioMimeTypes = preferredAudioMimeTypes,
      preferredVideoMimeTypes = preferredVideoMimeTypes,
      preferredSubtitleLanguage = preferredSubtitleLanguage,
      preferredAudioLanguage = preferredAudioLanguage,
      seekPreference = seekPreference,
      renderingView = renderingView,
      renderingSurface = renderingSurface,
      customHeaders = customHeaders?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap(),
      decoderConfiguration = decoderConfiguration,
      enableBackgroundAudioPlayback = false,
      excludeMediaSession = excludeMediaSession,
    )
  }
}
