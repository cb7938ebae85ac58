/*
 * Exposes a Jetpack Compose MicroDramaView to React Native as a native component, with a
 * ComposeView as the host view. React Native calls createViewInstance to build the ComposeView,
 * and then the "data" prop setter. That setter turns the JS map into a payload through JSON and
 * fills the videos, metadata and user status fields that the composable content reads. Handlers
 * registered on the player's event builder turn each player event into a bridge map and send it to
 * JS through RCTEventEmitter, using the id of the stored view. Each event name sent must appear in
 * the bubbling event table so that the matching JS prop receives it.
 */
package com.ixletor.playback.view

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import b2.v_2
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.ixletor.ConversionUtils
import com.ixletor.model.MicrodramaConfigPayload
import com.ixletor.model.MicrodramaContentDataPayload
import com.ixletor.playback.PlaybackConversionUtils
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.shorts.MicroDramaView
import com.ixletor.vstb7.shorts.internal.MicrodramaEventsCallbackBuilder
import com.ixletor.vstb7.shorts.internal.model.ImageMetadata
import com.ixletor.vstb7.shorts.logger
import com.ixletor.vstb7.shorts.model.Action
import com.ixletor.vstb7.shorts.model.EndBehavior
import com.ixletor.vstb7.shorts.model.MicrodramaConfig
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import com.ixletor.vstb7.shorts.model.MicrodramaMetadata
import com.ixletor.vstb7.shorts.model.MicrodramaUserStatus
import com.ixletor.vstb7.shorts.model.MicrodramaVideo
import com.ixletor.vstb7.shorts.model.PlaybackState
import com.ixletor.vstb7.shorts.model.PlaybackStats
import java.io.IOException

/**
 * Its fields are shared by every view this manager creates, and each createViewInstance call
 * overwrites view and context.
 */
class MicrodramaViewManager : SimpleViewManager<ComposeView>() {

  /**
   * Holds the most recently created view; it is assigned in createViewInstance right after the
   * ComposeView is built.
   */
  private lateinit var view: ComposeView
  /**
   * Assigned in createViewInstance; the event handlers use the ThemedReactContext captured by
   * createComposeView, not this field.
   */
  private var context: ReactContext? = null

  /**
   * Both are lateinit and are assigned only by the build functions once a data payload has been
   * parsed, so reading them before then throws UninitializedPropertyAccessException.
   */
  lateinit var userStatus: MicrodramaUserStatus
  lateinit var metadata: MicrodramaMetadata

  /**
   * Holds the last parsed data prop; both build functions return early while it is null.
   */
  private var microdramaContentDataPayload: MicrodramaContentDataPayload? = null
  private var microdramaConfigPayload: MicrodramaConfigPayload? = null
  /**
   * Replaced on every data prop; it becomes empty when the payload or its video list is null.
   */
  var microdramaVideos: List<MicrodramaVideo> by mutableStateOf(mutableListOf(), neverEqualPolicy())


  /**
   * _buildMicrodramaMetadata: Build the metadata object to consume in the native composable
   * */
  private fun buildMicrodramaMetadata() {
    // STEP 1
    // IF we don't have any content data present, close early
    val payload = microdramaContentDataPayload ?: return

    // STEP 2
    // ELSE populate the 'metadata' field, within the class instance itself
    // this ensures that, we're not referencing the null object, during the copy
    metadata = MicrodramaMetadata(
      id = payload.metadata.id,
      title = payload.metadata.title,
      localizedTitles = payload.metadata.localizedTitles,
      description = payload.metadata.description,
      localizedDescriptions = payload.metadata.localizedDescriptions,
      totalEpisodes = payload.metadata.totalEpisodes,
      imageMetadata = ImageMetadata(
        cover = payload.metadata.imageMetadata.cover,
        background = payload.metadata.imageMetadata.background,
        imageProvider = PlaybackConversionUtils.toImageProvider(payload.metadata.imageMetadata.provider),
      )
    )
  }

  /**
   * _buildMicrodramaUserStatus: Build the user status object to consume in the native composable
   * */
  private fun buildMicrodramaUserStatus() {
    // STEP 1
    // IF there is no content data, early close
    val payload = microdramaContentDataPayload ?: return

    // STEP 2
    // Populate the 'userStatus' field of this class
    userStatus = MicrodramaUserStatus(
      isFavorite = payload.userStatus.isFavorite
    )
  }

  /**
   * Uses the current Activity as the Compose host context when there is one, and otherwise the
   * themed React context. The content lambda reads microdramaVideos, metadata and userStatus when
   * it composes, so the data prop must have been applied by then.
   */
  private fun createComposeView(context: ThemedReactContext): ComposeView {
    val composeView = context.currentActivity?.let { activity -> ComposeView(activity) } ?: ComposeView(context)
    val view = composeView

    composeView.setContent {
      v_2.a {
        // The third argument is a builder lambda; each setter registers a handler that first
        // forwards the event to JS and then writes a trace line through the player's logger.
        MicroDramaView(
          data = MicrodramaContentData(
            microdramaVideos,
            metadata = metadata,
            userStatus = userStatus
          ),
          config = MicrodramaConfig(endBehavior = microdramaConfigPayload?.endBehavior.toEndBehaviour()),
          { val microdramaEventsCallbackBuilder: MicrodramaEventsCallbackBuilder = this
            run {
              // Receives the newly selected episode and reports it to JS as onEpisodeChange,
              // together with the video's fields.
              microdramaEventsCallbackBuilder.onEpisodeChange = { microdramaVideo ->
                run {
                  sendClickEventEpisodeChange(context, view, microdramaVideo)
                  logger.trace {
                    "$$$ Episode changed to ${microdramaVideo.mediaUrl}"
                  }
                }
              }
              // Passes the new favourite state to JS as onFavoriteToggle.
              microdramaEventsCallbackBuilder.onFavoriteToggle = { isFavorite: Boolean ->
                run {
                  sendClickEventFavouriteChange(context, view, isFavorite)
                  logger.trace { "$$$ Favorite toggled: $isFavorite" }
                }
              }
              // The Action is converted to a string before it is sent as onRequireEntitlement.
              microdramaEventsCallbackBuilder.onRequireEntitlement = { action ->
                run {
                  sendClickEventRequireEntitlement(context, view, action)
                  logger.trace {
                    "$$$ Prompt subscription UI"
                  }
                }
              }
              microdramaEventsCallbackBuilder.onShowRecommendation = { action ->
                run {
                  sendClickEventShowRecommendation(context, view, action)
                  logger.trace {
                    "$$$ Prompt subscription UI"
                  }
                }
              }
              // Sends both the error and the video that was playing when it occurred.
              microdramaEventsCallbackBuilder.onError = { error, microdramaVideo ->
                run {
                  sendClickEventError(context, view, error, microdramaVideo)
                  logger.trace {
                    "$$$ Playback error: $error, $microdramaVideo"
                  }
                }
              }
              // Each state change also carries the current playback stats and video.
              microdramaEventsCallbackBuilder.onPlaybackStateChange = { state, stats, microdramaVideo ->
                run {
                  sendClickEventPlaybackStateChange(context, view, state, stats, microdramaVideo)
                  logger.trace {
                    "$$$ Playback state: $state, Stats: $stats, $microdramaVideo"
                  }
                }
              }
              // The back and share handlers receive no arguments, so their events carry an empty
              // map.
              microdramaEventsCallbackBuilder.onBackButtonPressed = {
                run {
                  sendClickEventBackButtonPressed(context, view)
                  logger.trace { "$$$ back button clicked" }
                }
              }
              microdramaEventsCallbackBuilder.onShareButtonPressed = {
                run {
                  sendClickEventShareButtonPressed(context, view)
                  logger.trace { "$$$ share button clicked" }
                }
              }
            }
          }
        )
      }
    }

    return composeView
  }

  /**
   * Runs whenever JS passes the data prop. If readableToMap gives null, nothing changes, and the
   * earlier videos, metadata and userStatus remain.
   */
  @ReactProp(name = "data")
  @Throws(IOException::class)
  fun setMicrodramaData(composeView: ComposeView, videos: ReadableMap) {
    // STEP 1
    // Query the data object, as a map of type 'Any' values

    ConversionUtils.readableToMap(videos)?.let {
      // The ReadableMap goes through a JSON string into MicrodramaContentDataPayload; the nullable
      // cast means a null result leaves the video list empty and makes both build steps return
      // early.
      microdramaContentDataPayload = ConversionUtils.toNativeObject(ConversionUtils.toJsonString(it), MicrodramaContentDataPayload::class.java) as MicrodramaContentDataPayload?

      // STEP 2
      // Now build an array of 'MicrodramaVideo' objects, for the compose view
      microdramaVideos = microdramaContentDataPayload?.videos?.map {
        // Maps each payload video one to one and keeps their order; for example, a video with no
        // mediaType becomes MediaType.HLS.
        MicrodramaVideo(
          mediaUrl = it.mediaUrl,
          episodeNumber = it.episodeNumber,
          mediaType = (it.mediaType?.let { type -> PlaybackConversionUtils.toPlayerMediaType(type) } ?: MediaType.HLS),
          isEntitledToPlay = it.isEntitledToPlay
        )
      }?.toMutableList() ?: mutableListOf()

      // STEP 3
      // Once all videos are added, populate the metadata to present as a content
      buildMicrodramaMetadata()

      // STEP 4
      // Now populate the userStatus for the compose view
      buildMicrodramaUserStatus()
    }
  }

  /**
   * Runs when JS passes the config prop and replaces microdramaConfigPayload using the same JSON
   * round trip as the data prop.
   */
  @ReactProp(name = "config")
  @Throws(IOException::class)
  fun setConfig(composeView: ComposeView, config: ReadableMap) {
    ConversionUtils.readableToMap(config)?.let {
      microdramaConfigPayload = ConversionUtils.toNativeObject(ConversionUtils.toJsonString(it), MicrodramaConfigPayload::class.java) as MicrodramaConfigPayload?
    }
  }

  /**
   * Builds the nested microdramaVideo map; a null mediaType is reported as the JS string for HLS,
   * which matches the default used when parsing.
   */
  private fun sendClickEventEpisodeChange(context: ReactContext, composeView: ComposeView, video: MicrodramaVideo) {
    val videoEvent = Arguments.createMap().apply {
      putString("mediaUrl", video.mediaUrl)
      putInt("episodeNumber", video.episodeNumber)
      putBoolean("isEntitledToPlay", video.isEntitledToPlay)
      putString("mediaType", PlaybackConversionUtils.toPlayerMediaTypeJS(video.mediaType ?: MediaType.HLS))
    }

    val event = Arguments.createMap().apply {
      putMap("microdramaVideo", videoEvent)
    }
    // receiveEvent delivers the map to the JS component whose native tag is composeView.id, under
    // the event name given here.
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onEpisodeChange", event)
  }

  /**
   * Sends one event holding three parts: the state string, a stats map and the video map.
   */
  private fun sendClickEventPlaybackStateChange(
    context: ReactContext,
    composeView: ComposeView,
    state: PlaybackState,
    stats: PlaybackStats,
    video: MicrodramaVideo
  ) {

    val statsObject = Arguments.createMap().apply {
      // Each stat is narrowed with toInt because the stats map stores these fields as ints.
      putInt("contentDurationSec", stats.contentDurationSec.toInt())
      putInt("watchedDurationSec", stats.watchedDurationSec.toInt())
      putInt("playbackStartedTimeSec", stats.playbackStartedTimeSec.toInt())
      putInt("currentPositionSec", stats.currentPositionSec.toInt())
    }

    val videoEvent = Arguments.createMap().apply {
      putString("mediaUrl", video.mediaUrl)
      putInt("episodeNumber", video.episodeNumber)
      putBoolean("isEntitledToPlay", video.isEntitledToPlay)
      putString("mediaType", PlaybackConversionUtils.toPlayerMediaTypeJS(video.mediaType ?: MediaType.HLS))
    }

    val event = Arguments.createMap().apply {
      // The state goes to JS as a string from toPlayerStateJS, not as the enum.
      putString("playbackState", PlaybackConversionUtils.toPlayerStateJS(state))
      putMap("playbackStats", statsObject)
      putMap("microdramaVideo", videoEvent)
    }

    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onPlaybackStateChange", event)
  }

  /**
   * Back button events carry no data, only the event name and view id.
   */
  private fun sendClickEventBackButtonPressed(context: ReactContext, composeView: ComposeView) {
    val event = Arguments.createMap()
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onBackButtonPressed", event)
  }

  private fun sendClickEventShareButtonPressed(context: ReactContext, composeView: ComposeView) {
    val event = Arguments.createMap()
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onShareButtonPressed", event)
  }

  /**
   * The method name spells "Favourite" but the event it sends is onFavoriteToggle, which is the
   * key listed in the bubbling table.
   */
  private fun sendClickEventFavouriteChange(context: ReactContext, composeView: ComposeView, isFavorite: Boolean) {
    val event = Arguments.createMap().apply {
      putBoolean("isFavorite", isFavorite)
    }
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onFavoriteToggle", event)
  }

  private fun sendClickEventError(context: ReactContext, composeView: ComposeView, error: Error, video: MicrodramaVideo) {
    val videoEvent = Arguments.createMap().apply {
      putString("mediaUrl", video.mediaUrl)
      putInt("episodeNumber", video.episodeNumber)
      putBoolean("isEntitledToPlay", video.isEntitledToPlay)
      putString("mediaType", PlaybackConversionUtils.toPlayerMediaTypeJS(video.mediaType ?: MediaType.HLS))
    }

    val event = Arguments.createMap().apply {
      // toErrorJS converts the player Error into a bridge map that is nested under "error".
      putMap("error", ConversionUtils.toErrorJS(error))
      putMap("microdramaVideo", videoEvent)
    }

    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onError", event)
  }

  /**
   * The single-key map holding the action string is itself the whole event, with no nesting.
   */
  private fun sendClickEventRequireEntitlement(context: ReactContext, composeView: ComposeView, action: Action) {
    val actionEvent = Arguments.createMap().apply {
      putString("action", PlaybackConversionUtils.toAction(action))
    }
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onRequireEntitlement", actionEvent)
  }

  /**
   * Same shape as the entitlement event; only the event name differs.
   */
  private fun sendClickEventShowRecommendation(context: ReactContext, composeView: ComposeView, action: Action) {
    val actionEvent = Arguments.createMap().apply {
      putString("action", PlaybackConversionUtils.toAction(action))
    }
    context.getJSModule(RCTEventEmitter::class.java).receiveEvent(composeView.id, "onShowRecommendation", actionEvent)
  }

  /**
   * Maps a JS end-behaviour string to EndBehavior. Null and any unrecognised string fall back to
   * SWIPE, so both "swipe" and "loop" give SWIPE.
   */
  private fun String?.toEndBehaviour(): EndBehavior = when (this) {
    "repeat" -> EndBehavior.REPEAT
    "pause" -> EndBehavior.PAUSE
    "swipe" -> EndBehavior.SWIPE
    else -> EndBehavior.SWIPE
  }

  /**
   * React Native registers the component under this name, so the JS side must use the same name
   * for the native component.
   */
  override fun getName(): String {
    return COMPONENT_NAME
  }

  /**
   * Builds the view and then stores it and the context, which replaces whatever view an earlier
   * call stored.
   */
  override fun createViewInstance(context: ThemedReactContext): ComposeView {
    val composeView = createComposeView(context)
    this.view = composeView
    this.context = context

    return composeView
  }

  /**
   * Each entry maps a native event name to the JS prop that handles it in the bubbling phase. The
   * keys must equal the names passed to receiveEvent, or JS never sees that event.
   */
  override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
    return mapOf(
      "onEpisodeChange" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onEpisodeChange")),
      "onFavoriteToggle" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onFavoriteToggle")),
      "onRequireEntitlement" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onRequireEntitlement")),
      "onShowRecommendation" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onShowRecommendation")),

      "onBackButtonPressed" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onBackButtonPressed")),
      "onShareButtonPressed" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onShareButtonPressed")),

      "onError" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onError")),
      "onPlaybackStateChange" to mapOf("phasedRegistrationNames" to mapOf("bubbled" to "onPlaybackStateChange"))
    )
  }

  companion object {
    /**
     * The component name returned by getName; it must match the name the JS side uses for this
     * native component.
     */
    private const val COMPONENT_NAME = "MicrodramaView"
  }
}
