package com.ixletor.vstb7.player.audio.browser.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.MediaPlaylistItemTransitionInfo
import com.ixletor.vstb7.player.PlayerAdapter
import com.ixletor.vstb7.player.audio.browser.notification.PlayerNotificationProperties
import com.ixletor.vstb7.player.audio.browser.service.AudioContentLibraryService
import com.ixletor.vstb7.player.audio.browser.service.util.ServiceResolver
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.internal.CorePlayer
import com.ixletor.vstb7.player.internal.PlaybackSessionStats
import com.ixletor.vstb7.player.internal.PlayerEvent
import com.ixletor.vstb7.player.internal.exo.error.toError
import com.ixletor.vstb7.player.internal.exo.playlist.getMediaPlaylistItemTransitionTrigger
import com.ixletor.vstb7.player.internal.exo.playlist.toIncludeMetadataConfiguration
import com.ixletor.vstb7.player.internal.exo.playlist.toMediaItem
import com.ixletor.vstb7.player.internal.exo.playlist.toMediaPlaylistItem
import com.ixletor.vstb7.player.internal.exo.playlist.toMediaPlaylistItems
import com.ixletor.vstb7.player.internal.exo.util.createDownloadMediaItem
import com.ixletor.vstb7.player.model.PlaybackProperties
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.util.applicationContext
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.guava.await

private const val AUDIO_MEDIA_CONTROLLER_ADAPTER_TAG = "AUDIO_MEDIA_CONTROLLER_ADAPTER"

private const val MIN_PLAYBACK_RATE = 0F
private const val MAX_PLAYBACK_RATE = 1F

private const val THREAD_SYNC_TIMEOUT = 5L

/**
 * Created on first access. lazy's default mode is synchronized, so concurrent first reads share
 * one logger.
 */
val audioMediaControllerAdapterLogger: Logger by lazy {
    FoundationFactory.defaultPlatformFactory().loggerWith {
        tag(AUDIO_MEDIA_CONTROLLER_ADAPTER_TAG)
        prefixCallSiteInfo(true)
        maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
    }
}

/**
 * A process-wide adapter that plays audio through a MediaBrowser connected to the audio library
 * service. Its playback calls go through that browser and do nothing while it is not connected.
 */
internal class AudioContentMediaControllerAdapter : PlayerAdapter {

    companion object {
        @Volatile
        private var instance: AudioContentMediaControllerAdapter? = null

        fun getInstance(): AudioContentMediaControllerAdapter {
            return instance ?: synchronized(this) {
                instance ?: AudioContentMediaControllerAdapter().also { instance = it }
            }
        }

        /**
         * Destroys the [AudioContentMediaControllerAdapter] instance and
         * releases the mediaBrowser
         */
        fun destroy() {
            // Releasing the future also releases the browser built from it. Clearing the instance
            // makes the next getInstance() open a new connection.
            instance?.releaseMediaBrowser()
            instance = null
        }
    }

    private lateinit var mediaBrowserFuture: ListenableFuture<MediaBrowser>
    private val mainScope = MainScope()
    private var mediaBrowser: MediaBrowser? = null

    /**
     * Indicates if the [MediaBrowser] connection is established.
     * A load requested before the connection is performed once it is established.
     */
    private var isMediaBrowserConnected by Delegates.observable(false) { _, _, connected ->
        if (connected && isPlayerLoadAwaiting) {
            // The observable fires on every assignment. A deferred load runs only when the new
            // value is true and load() was called while disconnected.
            loadMediaItems()
        }
    }

    /**
     * Set by load() while the browser is not connected. Cleared only by loadMediaItems() when the
     * queue is not empty.
     */
    private var isPlayerLoadAwaiting = false

    /**
     * Contains the list of listeners who are interested into listening player events.
     */
    private var listeners: MutableList<WeakReference<PlayerAdapter.Listener>> = mutableListOf()

    private val mediaBrowserListener = MediaBrowserLifecycleListener()

    private val mediaBrowserPlayerListener = MediaBrowserPlayerListener()

    override var mediaSession: MediaSession? = null
    override var playbackProperties: PlaybackProperties = PlaybackProperties()
    override var repeatPlaybackOnStreamEnd = false
    override var streamId: String? = null

    /**
     * Contains the [MediaPlaylistItem]s added to the current [AudioContentMediaControllerAdapter] session.
     */
    private var mediaPlaylistItems: MutableList<MediaPlaylistItem> = mutableListOf()
    /**
     * Set by every seek entry point and cleared at the next STATE_READY, which then sends event
     * 109. A seek on a non-seekable item therefore still gets 109 at the next READY.
     */
    private var isPlayerSeekPending = false
    private var streamInformation: StreamInformation = StreamInformation()
    private var networkInformation: NetworkInformation = NetworkInformation()
    private val audioUIHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 1000 ms on the main looper until its callbacks are removed.
     */
    private val playbackProgressNotifier: Runnable = AudioProgressNotifier(audioUIHandler, TimeUnit.SECONDS.toMillis(1))

    init {
        // Building the instance starts the async connection, so getInstance() alone binds to the
        // service.
        initializeMediaBrowser(applicationContext)
    }

    private fun notifyRendererStarted() {
        startPlaybackProgressNotifier()

        // Explicitly notify the current progress right away
        notifyCurrentPlaybackProgress()
    }

    private fun notifyCurrentPlaybackProgress() {
        mediaBrowser?.let {
            // An empty timeline means no item is loaded, so no progress event is sent.
            if (it.currentTimeline.isEmpty) {
                audioMediaControllerAdapterLogger.trace { "Timeline is empty" }
                return
            }
            val positionMs: Long = it.currentPosition
            val durationMs: Long = it.duration
            val currentTimeInEpoch: Long = getCurrentTimeInEpoch()
            forEachPlayerListener { listener ->
                listener.onEvent(
                    PlayerAdapter.EV_PLAYBACK_RENDER_PROGRESS,
                    positionMs,
                    durationMs,
                    currentTimeInEpoch
                )
            }
        }
    }

    /**
     * Notifies the current StreamInformation to all the listeners.
     */
    fun notifyCurrentStreamInformation() {
        // Listeners receive the value from before the refresh below. A refreshed value from the
        // session stats goes out on the next progress tick, so what is reported lags by one tick
        // (about one second).
        forEachPlayerListener { listener ->
            listener.onAuxiliaryEvent(PlayerAdapter.EV_AUX_STREAM_INFO_CHANGED, streamInformation)
        }
        // Refreshes the stream information with the latest session stats
        streamInformation = PlaybackSessionStats().getUpdatedStreamInfo(streamInformation) ?: streamInformation
    }

    /**
     * Notifies the current NetworkInformation to all the listeners.
     */
    fun notifyCurrentNetworkInformation() {
        forEachPlayerListener { listener ->
            listener.onAuxiliaryEvent(
                PlayerAdapter.EV_AUX_NETWORK_INFO_CHANGED,
                networkInformation
            )
        }
    }

    private fun getCurrentTimeInEpoch(): Long {
        var programDateTimeUtcMillis = C.TIME_UNSET
        mediaBrowser?.let {
            val window = Timeline.Window()
            val windowIndex = it.currentMediaItemIndex
            val currentWindow = it.currentTimeline.getWindow(windowIndex, window)
            // Stays C.TIME_UNSET for non-live items. Live example: currentUnixTimeMs 1_000_000 and
            // liveOffset 5_000 give 995_000. An unknown offset leaves currentUnixTimeMs as it is.
            if (it.isCurrentMediaItemLive) {
                val liveOffset = it.currentLiveOffset
                programDateTimeUtcMillis =
                    if (liveOffset != C.TIME_UNSET) currentWindow.currentUnixTimeMs - liveOffset else currentWindow.currentUnixTimeMs
            }
        }
        return programDateTimeUtcMillis
    }

    private fun startPlaybackProgressNotifier() {
        // Removing first keeps a single tick chain running, so repeated READY states never speed
        // up the ticks.
        stopPlaybackProgressNotifier()
        audioUIHandler.post(playbackProgressNotifier)
    }

    private fun stopPlaybackProgressNotifier() {
        audioUIHandler.removeCallbacks(playbackProgressNotifier)
    }

    /**
     * Updates [MediaMetadata] information of the currently playing playlist item.
     */
    private fun updateMediaMetadataOnMediaTransition(mediaPlaylistItemTransitionInfo: MediaPlaylistItemTransitionInfo) {
        val mediaMetadata = mediaPlaylistItemTransitionInfo.mediaPlaylistItem.baseConfiguration.mediaMetadata
        val updateMetadata = MediaMetadata.Builder().apply {
            populate(mediaMetadata)
        }
        mediaBrowser?.let {
            // An unknown duration is C.TIME_UNSET, which is negative, so the duration from the
            // item's own metadata is kept.
            if (it.contentDuration >= 0L) {
                updateMetadata.setDurationMs(it.contentDuration)
            }
        }
        updateMediaMetadata(updateMetadata.build())
    }

    /**
     * Loads the first pending [MediaPlaylistItem] into the [MediaBrowser]
     * and starts the playback.
     */
    fun loadMediaItems() {
        // Only the first queued item is loaded. setMediaItem replaces the browser's whole
        // playlist, and the rest stay queued for later calls. The awaiting flag is cleared only
        // when there is something to load, so a load requested with an empty queue stays pending
        // until a later connection change.
        if (mediaPlaylistItems.isNotEmpty()) {
            isPlayerLoadAwaiting = false
            setMediaPlaylistItem(mediaPlaylistItems.first())
            // The item leaves the queue even when mediaBrowser is null and nothing was set.
            mediaPlaylistItems.removeAt(0)
            mediaBrowser?.prepare()
            mediaBrowser?.playWhenReady = true
        }
    }

    /**
     * Iterates through all the Player listeners and applies the given [action].
     *
     * @param action the action to apply on the Player Listener.
     */
    private fun forEachPlayerListener(action: (PlayerAdapter.Listener) -> Unit) {
        // Iterates over a snapshot so listeners can be added during a callback. Cleared references
        // are skipped but stay in the list.
        listeners.toTypedArray().forEach {
            it.get()?.let { listener ->
                action(listener)
            }
        }
    }

    private fun initializeMediaBrowser(context: Context) {
        val audioContentLibraryServiceClass = ServiceResolver.getAudioContentLibraryServiceClass()
        val connectionHints = Bundle()
        connectionHints.putBoolean("androidx.media3.session.MediaNotificationManager", true)
        mediaBrowserFuture = MediaBrowser.Builder(
            context,
            SessionToken(
                context,
                ComponentName(context, audioContentLibraryServiceClass)
            )
        )
            .setListener(mediaBrowserListener)
            .setConnectionHints(connectionHints)
            .buildAsync()
        // Runs on the main dispatcher. If the connection fails, mediaBrowser stays null and every
        // adapter call that goes through it does nothing, returning its default value.
        mainScope.launch {
            try {
                // Returns the browser instance or throws an exception if mediaBrowserFuture fails
                mediaBrowser = mediaBrowserFuture.await()
            } catch (t: Throwable) {
                audioMediaControllerAdapterLogger.trace { "Failed to connect to MediaController: $t" }
            }
            mediaBrowser?.apply {
                addListener(mediaBrowserPlayerListener)
                // Assigning this fires the observable, so a load() made before the connection
                // finished is carried out here.
                isMediaBrowserConnected = isConnected
            }
        }
    }

    private fun releaseMediaBrowser() {
        stopPlaybackProgressNotifier()
        mainScope.cancel()
        MediaBrowser.releaseFuture(mediaBrowserFuture)
    }

    /**
     * Holds the handler weakly. Each tick reports progress, stream and network information, then
     * reschedules itself.
     */
    inner class AudioProgressNotifier(handler: Handler, private val updateIntervalInMillis: Long) : Runnable {

        private val weakHandler = WeakReference(handler)

        override fun run() {
            notifyCurrentPlaybackProgress()
            notifyCurrentStreamInformation()
            notifyCurrentNetworkInformation()
            weakHandler.get()?.postDelayed(this, updateIntervalInMillis)
        }
    }

    /**
     * Activates the session to play the [mediaPlaylistItems]
     */
    fun activateAdapter(
        listener: PlayerAdapter.Listener?,
        mediaPlaylistItems: List<MediaPlaylistItem>?,
        playbackProperties: PlaybackProperties,
        playerNotificationProperties: PlayerNotificationProperties? = null
    ) {
        // Listeners and items are appended without de-duplication. Items wait in the queue until
        // load() is called.
        listener?.let {
            listeners.add(WeakReference(it))
        }
        mediaPlaylistItems?.let {
            this.mediaPlaylistItems.addAll(mediaPlaylistItems)
        }

        // autoPlay is always forced on, whatever the caller passed.
        val newPlaybackProperties = playbackProperties.copy(autoPlayOnLoad = true)
        this.playbackProperties = newPlaybackProperties

        // Send the [PlayerNotificationProperties] to the session through the [MediaBrowser]
        mediaBrowser?.let { browser ->
            playerNotificationProperties?.let {
                val args = Bundle()
                args.putParcelable(AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION, playerNotificationProperties)
                val sessionCommand = SessionCommand(AudioContentLibraryService.PLAYER_NOTIFICATION_PROPERTIES_ACTION, args)
                browser.sendCustomCommand(
                    sessionCommand,
                    args
                )
            }
        }
    }

    /**
     * Returns whether the media content is being played by the media browser.
     */
    override val isPlaying: Boolean get() {
        return mediaBrowser?.isPlaying ?: false
    }

    /**
     * Returns whether the current [MediaItem] being played is Live or not.
     */
    override val isLive: Boolean get() {
        return mediaBrowser?.isCurrentMediaItemLive ?: false
    }

    override val captionSettingSelector: CaptionSettingsSelector get() {
        return DefaultCaptionSettingsSelector()
    }

    /**
     * Sets the playback rate on the current MediaPlaylistItem if
     * rateFactor is more than 0f
     */
    override fun setPlaybackRate(rateFactor: Float) {
        // A zero or negative rate is ignored.
        if (rateFactor > MIN_PLAYBACK_RATE) {
            mediaBrowser?.let {
                if (it.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH)) {
                    val playbackParams = PlaybackParameters(rateFactor)
                    // A MediaController must be used on its application looper. Calls from other
                    // threads are posted to the main scope without waiting for them, which assumes
                    // that looper is the main one.
                    if (Thread.currentThread() != it.applicationLooper.thread) {
                        mainScope.launch {
                            it.setPlaybackParameters(playbackParams)
                        }
                    } else {
                        it.setPlaybackParameters(playbackParams)
                    }
                }
            }
        }
    }

    /**
     * Returns the current playback rate of the active MediaPlaylistItem
     */
    override fun getPlaybackRate(): Float {
        var playbackRate = 1.0f
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    // The caller is blocked for up to 5 seconds. If it times out, the default 1.0f
                    // is returned. The same 1.0f is returned when there is no browser or the speed
                    // command is not available.
                    val latch = CountDownLatch(1)
                    mainScope.launch {
                        playbackRate = it.playbackParameters.speed
                        latch.countDown()
                    }
                    // Wait for the value to be read on the main thread
                    latch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                } else {
                    playbackRate = it.playbackParameters.speed
                }
            }
        }
        return playbackRate
    }

    /**
     * Sets the player's audio volume level.
     *
     * The volume is a value between 0.0 and 1.0, whereas 0.0 represents mute (no volume)
     * and 1.0 represents the maximum volume.
     */
    override var audioVolume: Float
        set(volume) {
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_SET_VOLUME)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    mainScope.launch {
                        it.volume = volume
                    }
                } else {
                    it.volume = volume
                }
            }
        }
    }

    /**
     * Returns the player's audio volume level.
     */
    get() {
        // 0 is returned when there is no browser, the command is not available, or the 5 second
        // wait runs out.
        var volume = 0F
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_GET_VOLUME)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    val latch = CountDownLatch(1)
                    mainScope.launch {
                        volume = it.volume
                        latch.countDown()
                    }
                    // Wait for the value to be read on the main thread
                    latch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                } else {
                    volume = it.volume
                }
            }
        }
        return volume
    }

    /**
     * For local playback, sets the [DeviceInfo.PLAYBACK_TYPE_LOCAL] device stream volume
     * to the given value. Values will be clamped to the (inclusive) bounds of
     * [DeviceInfo.getMinVolume] and [DeviceInfo.getMaxVolume].
     */
    override var deviceAudioVolume: Int
        set(volume) {
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    mainScope.launch {
                        // Flags 0 means no volume flags are passed with the change.
                        it.setDeviceVolume(volume, 0)
                    }
                } else {
                    it.setDeviceVolume(volume, 0)
                }
            }
        }
    }

    /**
     * Returns the [DeviceInfo.PLAYBACK_TYPE_LOCAL] stream volume of the device.
     */
    get() {
        // 0 is returned when there is no browser, the command is not available, or the 5 second
        // wait runs out.
        var deviceVolume = 0
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    val latch = CountDownLatch(1)
                    mainScope.launch {
                        @Suppress("DEPRECATION")
                        deviceVolume = it.deviceVolume
                        latch.countDown()
                    }
                    // Wait for the value to be read on the main thread
                    latch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                } else {
                    @Suppress("DEPRECATION")
                    deviceVolume = it.deviceVolume
                }
            }
        }
        return deviceVolume
    }

    /**
     * Returns the maximum volume used for the [DeviceInfo.PLAYBACK_TYPE_LOCAL] stream.
     */
    override val deviceAudioMaxVolume: Int get() {
        // 0 is returned when there is no browser, the command is not available, or the 5 second
        // wait runs out.
        var maxVolume = 0
        mediaBrowser?.let {
            if (it.isCommandAvailable(Player.COMMAND_GET_DEVICE_VOLUME)) {
                if (Thread.currentThread() != it.applicationLooper.thread) {
                    val latch = CountDownLatch(1)
                    mainScope.launch {
                        maxVolume = it.deviceInfo.maxVolume
                        latch.countDown()
                    }
                    // Wait for the value to be read on the main thread
                    latch.await(THREAD_SYNC_TIMEOUT, TimeUnit.SECONDS)
                } else {
                    maxVolume = it.deviceInfo.maxVolume
                }
            }
        }
        return maxVolume
    }

    override fun getResizeMode(): ResizeMode {
        return ResizeMode.FIT
    }

    /**
     * Loads the pending media items through [loadMediaItems] when the [MediaBrowser]
     * is connected, otherwise defers the load until the connection is established.
     * @see [loadMediaItems]
     */
    override fun load() {
        // Loads now when connected. Otherwise the load is deferred until the connection callback
        // sets the flag.
        if (isMediaBrowserConnected) {
            audioMediaControllerAdapterLogger.trace { "Is MediaBrowser Connected $isMediaBrowserConnected" }
            loadMediaItems()
        } else {
            isPlayerLoadAwaiting = true
        }
    }

    override fun play() {
        audioMediaControllerAdapterLogger.trace { "Media Controller Play" }
        mediaBrowser?.play()
        // Also fires the session's activity PendingIntent when the session provides one.
        mediaBrowser?.sessionActivity?.send()
    }

    override fun pause() {
        audioMediaControllerAdapterLogger.trace { "Media Controller Pause" }
        mediaBrowser?.pause()
    }

    override fun seek(seekPositionMs: Long, seekPreference: SeekPreference?) {
        // 108 is sent here and again by maybeSeek when the item is seekable.
        isPlayerSeekPending = true
        isIncrementalSeekForward = false
        isIncrementalSeekBack = false
        forEachPlayerListener { listener ->
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
        }
        maybeSeek(seekPositionMs)
    }

    private var isIncrementalSeekForward = false
    private var isIncrementalSeekBack = false

    override fun seekForward() {
        isPlayerSeekPending = true
        isIncrementalSeekForward = true
        forEachPlayerListener { listener -> 
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
        }
        maybeIncrementalSeek()
    }

    override fun seekBack() {
        isPlayerSeekPending = true
        isIncrementalSeekBack = true
        forEachPlayerListener { listener ->
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
        }
        maybeIncrementalSeek()
    }

    /**
     * The incremental flags are checked here too. A seekForward or seekBack made while the item
     * was not seekable leaves its flag set, but seek() clears both flags first, so
     * seekPositionMs is used on the next seek() call.
     */
    private fun maybeSeek(seekPositionMs: Long) {
        mediaBrowser?.let {
            if (it.isCurrentMediaItemSeekable) {
                when {
                    isIncrementalSeekForward -> {
                        isIncrementalSeekForward = false
                        it.seekForward()
                    }
                    isIncrementalSeekBack -> {
                        isIncrementalSeekBack = false
                        it.seekBack()
                    }
                    else -> {
                        it.seekTo(seekPositionMs)
                    }
                }
                forEachPlayerListener { listener ->
                    listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
                }
                audioMediaControllerAdapterLogger.trace { "Start seeking" }
            }
        }
    }

    private fun maybeIncrementalSeek() {
        mediaBrowser?.let {
            if (it.isCurrentMediaItemSeekable) {
                when {
                    isIncrementalSeekForward -> {
                        isIncrementalSeekForward = false
                        // If no preferred forward increment is set, the flag is cleared and
                        // nothing is seeked, but event 108 is still sent below. The check uses the
                        // preferred value, while seekForward() uses the increment configured on
                        // the player. Example: duration 60_000, position 55_000, increment 10_000:
                        // the 5_000 left is not more than 10_000, so it seeks to 60_000 instead.
                        playbackProperties.preferredSeekForwardIncrementMs?.let { seekForwardIncrementMs ->
                            if (it.duration - it.currentPosition > seekForwardIncrementMs) {
                                it.seekForward()
                            } else {
                                it.seekTo(it.duration)
                            }
                        }
                    }
                    isIncrementalSeekBack -> {
                        isIncrementalSeekBack = false
                        // Example: position 3_000 with a back increment of 10_000 is not more than
                        // the increment, so it seeks to 0 instead of going below the start.
                        playbackProperties.preferredSeekBackIncrementMs?.let { seekBackIncrementMs ->
                            if (it.currentPosition > seekBackIncrementMs) {
                                it.seekBack()
                            } else {
                                it.seekTo(0)
                            }
                        }
                    }
                }
                forEachPlayerListener { listener ->
                    listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
                }
                audioMediaControllerAdapterLogger.trace { "Start seeking" }
            }
        }
    }

    override fun seekToLiveEdge() {
        isPlayerSeekPending = true
        forEachPlayerListener { listener ->
            listener.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_START)
        }
        // For a live item the default position is the live edge.
        mediaBrowser?.seekToDefaultPosition()
    }

    override fun stop() {
        mediaBrowser?.stop()
    }

    /**
     * Only notifies listeners. The browser connection stays open until destroy().
     */
    override fun dispose() {
        forEachPlayerListener {
            it.onEvent(PlayerAdapter.EV_PLAYBACK_DISPOSED)
        }
    }

    override fun setRepeatMode(enableRepeatMode: Boolean, repeatTimeline: Boolean) {
        val repeatMode = when {
            // Repeating the whole timeline maps to REPEAT_MODE_ALL, and otherwise only the current
            // item repeats.
            enableRepeatMode -> if (repeatTimeline) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
        mediaBrowser?.repeatMode = repeatMode
    }

    /**
     * Sets whether shuffling of mediaItems is enabled on the current playlist.
     *
     * @param enableShuffleMode Whether shuffling is enabled.
     * @param shuffledIndices The desired shuffle order by indices
     * @param randomSeed The seed for random shuffle.
     */
    override fun setShuffleMode(
        enableShuffleMode: Boolean,
        shuffledIndices: IntArray?,
        randomSeed: Long?
    ) {
        if (enableShuffleMode) {
            mediaBrowser?.shuffleModeEnabled = true
        } else {
            mediaBrowser?.shuffleModeEnabled = false
        }
    }

    /**
     * Add the supplied [MediaPlaylistItem] to the media playlist.
     *
     * @param mediaPlaylistItem The [MediaPlaylistItem] to be added.
    */
    override fun addMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        mediaBrowser?.addMediaItem(resolveMediaItem(mediaPlaylistItem))
    }

    /**
     * Adds the media item at the given index of the media playlist.
     *
     * @param index The index at which the media item is added.
     * @param mediaPlaylistItem The [MediaPlaylistItem] to be added.
     */
    override fun addMediaPlaylistItemAt(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        mediaBrowser?.addMediaItem(index, resolveMediaItem(mediaPlaylistItem))
    }

    /**
     * Adds a list of [MediaPlaylistItem] to the end of the media playlist.
     *
     * @param mediaPlaylistItems The list of [MediaPlaylistItem]s to be added.
     */
    override fun addMediaPlaylistItems(mediaPlaylistItems: List<MediaPlaylistItem>) {
        mediaBrowser?.addMediaItems(resolveMediaItems(mediaPlaylistItems))
    }

    /**
     * Adds a list of media items at the given index of the media playlist.
     *
     * @param index The index at which [mediaPlaylistItems] is added.
     * @param mediaPlaylistItems The list of [MediaPlaylistItem]s to be added.
     */
    override fun addMediaPlaylistItemsAt(index: Int, mediaPlaylistItems: List<MediaPlaylistItem>) {
        mediaBrowser?.addMediaItems(index, resolveMediaItems(mediaPlaylistItems))
    }

    /**
     * Clears the playlist, adds the specified [MediaPlaylistItem] and sets the position to the
     * initial start time of the playback properties.
     *
     * @param mediaPlaylistItem The new [MediaPlaylistItem].
     */
    override fun setMediaPlaylistItem(mediaPlaylistItem: MediaPlaylistItem) {
        // Replaces the browser's whole playlist and starts at initialStartTimeMs.
        mediaBrowser?.setMediaItem(resolveMediaItem(mediaPlaylistItem), playbackProperties.initialStartTimeMs)
    }

    /**
     * Moves the media item at [currentIndex] to [newIndex].
     *
     * @param currentIndex The index of the item to move.
     * @param newIndex The index where the item will be placed in the resulting media items.
     */
    override fun moveMediaPlaylistItem(currentIndex: Int, newIndex: Int) {
        mediaBrowser?.moveMediaItem(currentIndex, newIndex)
    }

    /**
     * Replaces the media item at the given index of the media playlist.
     *
     * @param index The index at which to replace the media item.
     * @param mediaPlaylistItem The new [MediaPlaylistItem].
     */
    override fun replaceMediaPlaylistItem(index: Int, mediaPlaylistItem: MediaPlaylistItem) {
        mediaBrowser?.replaceMediaItem(index, resolveMediaItem(mediaPlaylistItem))
    }

    /**
     * Removes the [MediaPlaylistItem] at the given index of the media playlist.
     *
     * @param index The index at which to remove the media item.
     */
    override fun removeMediaPlaylistItem(index: Int) {
        mediaBrowser?.removeMediaItem(index)
    }

    /**
     * Removes a range of [MediaPlaylistItem]s from the media list.
     *
     * @param fromIndex The index at which to start removing media items (inclusive).
     * @param toIndex The index of the first item to be kept (exclusive).
     */
    override fun removeMediaPlaylistItems(fromIndex: Int, toIndex: Int) {
        mediaBrowser?.removeMediaItems(fromIndex, toIndex)
    }

    /**
     * Clears the media playlist.
     */
    override fun clearMediaPlaylist() {
        mediaBrowser?.clearMediaItems()
    }

    /**
     * Seeks to a position specified in milliseconds in the specified [MediaPlaylistItem].
     *
     * @param mediaItemIndex The index of the [MediaPlaylistItem].
     * @param positionMs The new position in the specified [MediaPlaylistItem].
     */
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        mediaBrowser?.seekTo(mediaItemIndex, positionMs)
    }

    /**
     * Seeks to the previous [MediaPlaylistItem].
     */
    override fun seekToPreviousMediaPlaylistItem() {
        mediaBrowser?.seekToPreviousMediaItem()
    }

    /**
     * Returns true if there is a previous media item.
     */
    override fun hasPreviousMediaPlaylistItem(): Boolean {
        return mediaBrowser?.hasPreviousMediaItem() ?: false
    }

    /**
     * Returns true if there is a next media item.
     */
    override fun hasNextMediaPlaylistItem(): Boolean {
        return mediaBrowser?.hasNextMediaItem() ?: false
    }

    /**
     * Seeks to the next [MediaPlaylistItem].
     */
    override fun seekToNextMediaPlaylistItem() {
        mediaBrowser?.seekToNextMediaItem()
    }

    /**
     * Returns the index of the [MediaPlaylistItem] that is being currently played.
     */
    override fun getCurrentMediaPlaylistItemIndex(): Int {
        // -1 when not connected.
        return mediaBrowser?.currentMediaItemIndex ?: -1
    }

    /**
     * Returns the index of the next [MediaPlaylistItem] that will be played.
     */
    override fun getNextMediaPlaylistItemIndex(): Int {
        return mediaBrowser?.nextMediaItemIndex ?: -1
    }

    /**
     * Returns the index of the previous [MediaPlaylistItem] that will be played.
     */
    override fun getPreviousMediaPlaylistItemIndex(): Int {
        return mediaBrowser?.previousMediaItemIndex ?: -1
    }

    /**
     * Returns the [MediaPlaylistItem] that is being currently played.
     */
    override fun getCurrentMediaPlaylistItem(): MediaPlaylistItem? {
        mediaBrowser?.let {
            return it.currentMediaItem?.toMediaPlaylistItem()
        }
        return null
    }

    /**
     * Returns the size of the media playlist.
     */
    override fun getMediaPlaylistItemCount(): Int {
        // -1 when not connected, which sets it apart from an empty playlist (0).
        return mediaBrowser?.mediaItemCount ?: -1
    }

    /**
     * Gets the [MediaPlaylistItem] at the given index.
     *
     * @param index The index of the [MediaPlaylistItem].
     */
    override fun getMediaPlaylistItemAt(index: Int): MediaPlaylistItem? {
        mediaBrowser?.let {
            return it.getMediaItemAt(index)?.toMediaPlaylistItem()
        }
        return null
    }

    /**
     * Returns all the [MediaPlaylistItem]s available in the current playlist.
     *
     * @return The list of all [MediaPlaylistItem]s.
     */
    override fun getAllMediaPlaylistItems(): List<MediaPlaylistItem>? {
        mediaBrowser?.let {
            val mediaItems = arrayListOf<MediaItem>()
            for (index in 0 until it.mediaItemCount) {
                mediaItems.add(it.getMediaItemAt(index))
            }
            return mediaItems.toMediaPlaylistItems()
        }
        return null
    }

    /**
     * Resolves the [MediaItem] either from the download or for streaming, based
     * on the download availability.
     */
    private fun resolveMediaItem(mediaPlaylistItem: MediaPlaylistItem): MediaItem {
        // Falls back to the streaming item when the downloaded item cannot be created.
        return if (shouldPlayFromDownload(mediaPlaylistItem)) {
            mediaPlaylistItem.downloadConfiguration?.downloadID?.let {
                getOfflineMediaItem(it, mediaPlaylistItem)
            } ?: mediaPlaylistItem.toMediaItem()
        } else {
            mediaPlaylistItem.toMediaItem()
        }
    }

    /**
     * Returns the [List] of [MediaItem]s from the [List] of [MediaPlaylistItem]s
     */
    private fun resolveMediaItems(mediaPlaylistItems: List<MediaPlaylistItem>): List<MediaItem> {
        return mediaPlaylistItems.map {
            resolveMediaItem(it)
        }
    }

    /**
     * Checks if the [MediaPlaylistItem] needs to be played from downloaded playlist or
     * Streaming playlist.
     */
    private fun shouldPlayFromDownload(mediaPlaylistItem: MediaPlaylistItem): Boolean {
        // A null or empty download ID means streaming.
        return mediaPlaylistItem.downloadConfiguration?.downloadID.isNullOrEmpty().not()
    }

    /**
     * Creates the [MediaItem] of the downloaded content for the [downloadID].
     */
    private fun getOfflineMediaItem(
        downloadID: String,
        mediaPlaylistItem: MediaPlaylistItem
    ): MediaItem? {
        return createDownloadMediaItem(
            downloadID,
            logger = audioMediaControllerAdapterLogger
        )?.toIncludeMetadataConfiguration(mediaPlaylistItem)
    }

    override fun availableMimeType(type: TrackVariantInfo.Type): Array<String> {
        return arrayOf()
    }

    override val isPlayingAd: Boolean get() {
        return false
    }

    override val isPlayingAudioStream: Boolean get() {
        return true
    }

    private inner class MediaBrowserLifecycleListener : MediaBrowser.Listener {
        override fun onDisconnected(controller: MediaController) {
            super.onDisconnected(controller)
            isMediaBrowserConnected = false
            mediaBrowser = null
        }

        override fun onCustomCommand(
            controller: MediaController,
            command: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // The session sends each parcelable under the same key as the action name. Unknown
            // actions still return success.
            when (command.customAction) {
                AudioContentLibraryService.STREAM_INFO_CHANGED_ACTION -> {
                    // Stream information is received from the MediaSession
                    val streamInfo: StreamInformation? =
                        if (Util.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            command.customExtras.getParcelable(
                                AudioContentLibraryService.STREAM_INFO_CHANGED_ACTION,
                                StreamInformation::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            command.customExtras.getParcelable(
                                AudioContentLibraryService.STREAM_INFO_CHANGED_ACTION
                            )
                        }
                    streamInfo?.let {
                        audioMediaControllerAdapterLogger.trace { "Stream Information changed: $it" }
                        // The new snapshot reaches listeners only on the next progress tick, not
                        // right away.
                        this@AudioContentMediaControllerAdapter.streamInformation =
                            it
                    }
                }
                AudioContentLibraryService.NETWORK_INFO_CHANGED_ACTION -> {
                    // Network information is received from the MediaSession
                    val networkInfo: NetworkInformation? =
                        if (Util.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            command.customExtras.getParcelable(
                                AudioContentLibraryService.NETWORK_INFO_CHANGED_ACTION,
                                NetworkInformation::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            command.customExtras.getParcelable(
                                AudioContentLibraryService.NETWORK_INFO_CHANGED_ACTION
                            )
                        }
                    networkInfo?.let {
                        audioMediaControllerAdapterLogger.trace { "Network Information changed: $it" }
                        this@AudioContentMediaControllerAdapter.networkInformation =
                            it
                    }
                }
            }
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }

        override fun onError(
            controller: MediaController,
            sessionError: SessionError
        ) {
            super.onError(controller, sessionError)
        }
    }

    private inner class MediaBrowserPlayerListener: Player.Listener {

        private var isPlaybackBuffering = false

        override fun onPlaybackStateChanged(playbackState: Int) {
            audioMediaControllerAdapterLogger.trace { "Media Controller PlaybackStateChanged: $playbackState" }
            when (playbackState) {
                Player.STATE_IDLE -> {
                    forEachPlayerListener {
                        if (it is CorePlayer) {
                            // Only CorePlayer listeners receive playback state events. Other
                            // listeners get none of them.
                            it.send(PlayerEvent.PlaybackEvent.PlaybackIdle)
                        }
                    }
                }
                Player.STATE_BUFFERING -> {
                    isPlaybackBuffering = true
                    forEachPlayerListener {
                        if (it is CorePlayer) {
                            it.send(PlayerEvent.PlaybackEvent.PlaybackBufferingStart)
                        }
                    }
                }
                Player.STATE_READY -> {
                    forEachPlayerListener {
                        if (it is CorePlayer) {
                            // READY order: 102, the content-type command, buffering end, seek
                            // completion 109, 103, then the progress ticks start and an immediate
                            // progress report.
                            it.onEvent(PlayerAdapter.EV_PLAYBACK_READY)
                        }
                    }
                    mediaBrowser?.let { browser ->
                        if (browser.isPlaying) {
                            // Only sent while actually playing. It tells the session whether the
                            // current item is live.
                            val args = Bundle().apply {
                                putBoolean(AudioContentLibraryService.PLAYER_MEDIA_CONTENT_TYPE_ACTION, browser.isCurrentMediaItemLive)
                            }
                            val sessionCommand = SessionCommand(AudioContentLibraryService.PLAYER_MEDIA_CONTENT_TYPE_ACTION, args)
                            browser.sendCustomCommand(sessionCommand, args)
                        }
                    }

                    if (isPlaybackBuffering) {
                        isPlaybackBuffering = false
                        //Notify playback buffering end
                        forEachPlayerListener { it ->
                            if (it is CorePlayer) {
                                it.send(PlayerEvent.PlaybackEvent.PlaybackBufferingEnd)
                            }
                        }
                    }

                    if (isPlayerSeekPending) {
                        isPlayerSeekPending = false
                        forEachPlayerListener {
                            if (it is CorePlayer) {
                                it.onEvent(PlayerAdapter.EV_PLAYBACK_SEEK_END)
                            }
                        }
                    }

                    forEachPlayerListener { it ->
                        if (it is CorePlayer) {
                            it.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_START)
                        }
                    }

                    notifyRendererStarted()
                }
                Player.STATE_ENDED -> {
                    // Progress ticks stop only here. IDLE and BUFFERING leave them running.
                    stopPlaybackProgressNotifier()
                    forEachPlayerListener {
                        if (it is CorePlayer) {
                            it.onEvent(PlayerAdapter.EV_PLAYBACK_RENDER_ENDED)
                        }
                    }
                }
                else -> {
                    //Do nothing
                }
            }
            // Every state except BUFFERING, READY included, clears the flag and sends 107. In
            // READY the flag was already cleared above, so buffering end is sent only once.
            if (playbackState != Player.STATE_BUFFERING) {
                isPlaybackBuffering = false
                forEachPlayerListener {
                    if (it is CorePlayer) {
                        it.onEvent(PlayerAdapter.EV_PLAYBACK_BUFFERING_END)
                    }
                }
            }
        }

        override fun onVolumeChanged(volume: Float) {
            forEachPlayerListener { it ->
                it.onAuxiliaryEvent(
                    PlayerAdapter.EV_AUX_AUDIO_VOLUME_CHANGED,
                    volume
                )
            }
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            when (reason) {
                // Only playlist edits send 212. Other timeline changes, such as source updates,
                // are ignored.
                Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED -> {
                    forEachPlayerListener { it ->
                        it.onAuxiliaryEvent(
                            PlayerAdapter.EV_AUX_ON_PLAYER_QUEUE_CHANGED
                        )
                    }
                }
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // A null item means the playlist became empty, and no transition event is sent.
            if (mediaItem == null) {
                return
            }
            val mediaPlaylistItemTransitionInfo = MediaPlaylistItemTransitionInfo(
                mediaPlaylistItem = mediaItem.toMediaPlaylistItem(),
                transitionTrigger = getMediaPlaylistItemTransitionTrigger(
                    reason
                )
            )
            forEachPlayerListener { it ->
                it.onAuxiliaryEvent(
                    PlayerAdapter.EV_AUX_MEDIA_PLAYLIST_ITEM_TRANSITION,
                    mediaPlaylistItemTransitionInfo
                )
            }
            // The session metadata is updated once per transition, whether or not any listener
            // is still live.
            updateMediaMetadataOnMediaTransition(mediaPlaylistItemTransitionInfo)
        }

        override fun onTracksChanged(tracks: Tracks) {
            forEachPlayerListener { it ->
                it.onAuxiliaryEvent(
                    PlayerAdapter.EV_AUX_TRACK_AVAILABILITY_CHANGED
                )
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (playWhenReady) {
                when (reason) {
                    Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST ->
                        forEachPlayerListener {
                            if (it is CorePlayer) {
                                it.send(
                                    PlayerEvent.UserEvent.Play
                                )
                            }
                        }

                    else -> {
                        // Reasons other than a user request are only logged.
                        audioMediaControllerAdapterLogger.info { "Play When Ready was changed? reason: $reason" }
                    }
                }
            } else {
                when (reason) {
                    // Audio focus loss, becoming noisy and a user pause are all reported as the
                    // same raw pause. Any other reason sends nothing.
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> {
                        forEachPlayerListener {
                            if (it is CorePlayer) {
                                it.send(
                                    PlayerEvent.RawPlayerEvent.Pause
                                )
                            }
                        }
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> {
                        forEachPlayerListener {
                            if (it is CorePlayer) {
                                it.send(
                                    PlayerEvent.RawPlayerEvent.Pause
                                )
                            }
                        }
                    }
                    Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> {
                        isLive
                        forEachPlayerListener {
                            if (it is CorePlayer) {
                                it.send(
                                    PlayerEvent.RawPlayerEvent.Pause
                                )
                            }
                        }
                    }
                }
            }
        }

        override fun onPlayerError(playerError: PlaybackException) {
            // The error is converted once and the same object is shared by all listeners.
            val error: Error = playerError.toError(applicationContext)
            forEachPlayerListener { it ->
                it.onError(error)
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            forEachPlayerListener { it ->
                it.onAuxiliaryEvent(
                    PlayerAdapter.EV_AUX_RATE_CHANGED,
                    Pair(playbackParameters.speed, playbackParameters.pitch)
                )
            }
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
            // Suppression ending while playing causes no state change, so 103 is sent again here.
            if (playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                // Playback has been resumed but player state is not changed
                val mediaController = mediaBrowser
                if (mediaController?.isPlaying == true) {
                    forEachPlayerListener { it ->
                        it.onEvent(
                            PlayerAdapter.EV_PLAYBACK_RENDER_START
                        )
                    }
                }
            }
        }
    }

}
