/*
 * Bridges JavaScript calls to native playback players, keeping each player in a registry keyed by
 * an integer ID that every @ReactMethod takes as its first argument. createPlayer builds a base
 * player, gives it a DRM delegate, then on a background coroutine wraps it in optional layers
 * (client-side ads, SSAI, promos, composition, RPC bookmarks, Conviva reporting) before storing it
 * and resolving the promise with the new ID. Every other method looks the ID up in playerList,
 * acts on the outermost wrapper and settles the promise, so createPlayer must resolve before any
 * other call for that ID. Listener maps shadow playerList so attachListener and detachListener
 * pair up. The companion object exposes the latest module instance so code without a module
 * reference can reach players through playerFor.
 */
package com.ixletor.playback

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixletor.ConversionUtils
import com.ixletor.QPNxgContentAuthorizerModule
import com.ixletor.QPNxgConvivaReporter
import com.ixletor.playback.PlaybackConversionUtils.bookmarkForRpc
import com.ixletor.playback.PlaybackConversionUtils.composedPlayerFor
import com.ixletor.playback.PlaybackConversionUtils.configurePlayerNotificationProperties
import com.ixletor.playback.PlaybackConversionUtils.convertBitmapToBase64
import com.ixletor.playback.PlaybackConversionUtils.convertReadableMapToMap
import com.ixletor.playback.PlaybackConversionUtils.getPromos
import com.ixletor.playback.PlaybackConversionUtils.hasPromosEnabled
import com.ixletor.playback.PlaybackConversionUtils.playbackPropertiesFrom
import com.ixletor.playback.PlaybackConversionUtils.playerBuilderFrom
import com.ixletor.playback.PlaybackConversionUtils.toAction
import com.ixletor.playback.PlaybackConversionUtils.toAdOverlayUIScopes
import com.ixletor.playback.PlaybackConversionUtils.toCuePointJS
import com.ixletor.playback.PlaybackConversionUtils.toMediaMetadata
import com.ixletor.playback.PlaybackConversionUtils.toMediaPlaylistItem
import com.ixletor.playback.PlaybackConversionUtils.toMediaPlaylistItemInfoJS
import com.ixletor.playback.PlaybackConversionUtils.toPlayerMediaType
import com.ixletor.playback.PlaybackConversionUtils.toStreamInfoInfoJS
import com.ixletor.playback.PlaybackConversionUtils.toStreamTimelineEvent
import com.ixletor.playback.PlaybackConversionUtils.toStreamTimelineMetadata
import com.ixletor.playback.PlaybackConversionUtils.toTrackVariantInfoJS
import com.ixletor.playback.PlaybackConversionUtils.trackVariantInfoFrom
import com.ixletor.playback.PlaybackConversionUtils.updatePlayerBuilderFrom
import com.ixletor.playback.activity.PlayerActivity
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.QPDataBus
import com.ixletor.vstb7.heartbeat.HeartbeatManager
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.pal.model.PALConfiguration
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.player.PlatformPlayer
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdComposedPlayer
import com.ixletor.vstb7.player.ad.IMAAdUIVisibilityPreference
import com.ixletor.vstb7.player.ad.brightcove.BrightcoveAdsPlayerBuilder
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.detachRendererView
import com.ixletor.vstb7.player.ima.IMAAdsPlayerFactory
import com.ixletor.vstb7.player.ima.IMADaiAdsPlayerBuilder
import com.ixletor.vstb7.player.ima.IMAPlayer
import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.SSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.live.LiveSSAIAdsRequest
import com.ixletor.vstb7.player.ima.model.ssai.vod.VodSSAIAdsRequest
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.PlayerContext
import com.ixletor.vstb7.player.model.ResizeMode
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.promo.PromoPlayerBuilder
import com.ixletor.vstb7.player.text.CaptionStyle
import com.ixletor.vstb7.player.triton.TritonPlayer
import com.ixletor.vstb7.player.triton.TritonPlayerFactory
import com.ixletor.vstb7.player.triton.model.TritonAudioPlaybackSessionConfig
import com.ixletor.vstb7.player.triton.model.TritonAudioStreamConnectionConfig
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One React Native module instance per application context; its init block publishes itself as the
 * companion instance, so static lookups such as playerFor go through whichever module was created
 * last.
 */
class QpNxgPlayerModule(internal val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Registry of live players keyed by the ID handed to JavaScript. The stored value is the
     * outermost wrapper built in configureAdditionalCapabilities, which is why methods cast it to
     * ComposablePlayer and inspect composedPlayer to reach ad features.
     */
    private val playerList = ArrayMap<Int, Player>(4)
    /**
     * IDs already handed out by createPlayer whose players are not yet in playerList.
     */
    private val pendingPlayerIds = mutableSetOf<Int>()
    /**
     * Serializes thumbnail requests so each caller reads the preview its own fetch produced.
     */
    private val thumbnailMutex = Mutex()
    /**
     * Filled by attachListener and drained by detachListener; the exact instance is kept so
     * removeListener receives the same object that addListener registered.
     */
    private val playerListenerList = ArrayMap<Int, Player.Listener>(4)
    /**
     * Holds the StopIdleStateListener made by the most recent stop call that had to wait for IDLE;
     * a later stop for any player overwrites the reference.
     */
    var playerIdleStateNotifier: Player.Listener? = null
    /**
     * Same pairing as playerListenerList, for the auxiliary listeners attached alongside the main
     * ones.
     */
    private val playerAuxListenerList = ArrayMap<Int, Player.AuxiliaryListener>(4)
    /**
     * Written by the client-side ad wrap, the audio-stream path in createPlayer and configureSSAI;
     * a later put for the same ID replaces the earlier entry, and detachListener unregisters
     * whatever entry is left.
     */
    internal val adPlayerListenerList = ArrayMap<Int, AdPlayerListener>(4)
    /**
     * Read by setMultiStreamMode and updateHeartbeatToken and cleared by dispose; within this
     * class the only code that can add entries is composedPlayerFor, which receives this map by
     * reference.
     */
    private val heartBeatManagerList = ArrayMap<Int, HeartbeatManager>(4)
    /**
     * A single field shared by every player ID; getThumbnailPreview encodes whatever it holds once
     * thumbnailFetcher returns, including null when nothing has been stored.
     */
    var lastPreview: Bitmap? = null
    /**
     * Wraps the base player layer by layer and registers the result. The order is fixed:
     * client-side ads, then SSAI around that, then promos, then composition, so each step wraps
     * whatever the previous one produced. For example, a config with a non-blank adTagUrl, no
     * adType and deliveryType "STREAMING" yields composedPlayerFor(...) around an IMA ad composed
     * player. The ID only becomes visible to other bridge calls once the last steps store the
     * player.
     */
    internal suspend fun configureAdditionalCapabilities(player: Player, playerConfig: ReadableMap,
                                                playerId: Int, deliveryType: String?, contentIsTritonAudioStream: Boolean = false) {
        // Always points at the outermost wrapper built so far; every later step wraps this, not
        // the original player.
        var finalPlayer = player
        // Audio streams already carried their ad tag into TritonAudioPlaybackSessionConfig in
        // createPlayer, so the client-side wrap is skipped for them.
        if (playerConfig.hasKey("adTagUrl")  && contentIsTritonAudioStream == false) {
            val adTagUrl = playerConfig.getString("adTagUrl")
            // A null, empty or whitespace-only tag leaves the player unwrapped rather than
            // building a request with an unusable URL.
            if (!adTagUrl.isNullOrBlank()) {
                // Get the uiScopes from the playerConfig
                val uiScopes = toAdOverlayUIScopes(playerConfig, reactContext)

                // Create the ads request with the ad tag URL and UI scopes
                val csaiAdsRequest = CSAIAdsRequest(
                    adTagUrl,  // The ad tag URL
                    uiScopes  // The list of AdOverlayUIScope
                )

                val adComposedPlayer =
                    IMAAdsPlayerFactory.imaAdComposedPlayerWith(player, csaiAdsRequest)

                // Register the ad event listener
                val adPlayerListener = AdPlayerListener(reactContext, playerId)
                // Stored under the same ID the player will get, so detachListener can later find
                // and unregister this listener.
                adPlayerListenerList.put(playerId, adPlayerListener)
                adComposedPlayer.registerAdListener(adPlayerListener)

                // Use the ads player
                finalPlayer = adComposedPlayer
            }
        }

        // Returns its input unchanged when adType is absent or no SSAI request can be built, so a
        // config with both adTagUrl and adType ends up with the SSAI layer around the client-side
        // one.
        finalPlayer = configureSSAI(finalPlayer, playerConfig, playerId)

        // The promo layer shares the ID's AdPlayerListener, kept in adPlayerListenerList because
        // players hold their ad listeners weakly.
        if (hasPromosEnabled(playerConfig)) {
            val promoPlayer = PromoPlayerBuilder(getPromos(playerConfig))
                .build(finalPlayer)

            promoPlayer.registerAdListener(adPlayerListenerList.getOrPut(playerId) { AdPlayerListener(reactContext, playerId) })
            finalPlayer = promoPlayer
        }
        // createPlayer passes " " when deliveryType is missing, and a null String never equals
        // "DOWNLOAD" here, so composition is skipped only for an explicit DOWNLOAD in any letter
        // case.
        if (!deliveryType.equals("DOWNLOAD", ignoreCase = true)) {
            // Mere presence of the isTritonAudioStream key, even set to false, selects plain
            // composablePlayerWith, so composedPlayerFor and its heartbeat map are not used for
            // that player.
            if(playerConfig.hasKey("isTritonAudioStream")){
              finalPlayer = finalPlayer.composablePlayerWith()
            } else {
                finalPlayer = composedPlayerFor(playerConfig, finalPlayer, playerId, heartBeatManagerList)
            }
        }
        // RPC bookmarking runs only when the outermost player is a ComposablePlayer, which a
        // DOWNLOAD player that skipped composition may not be.
        if (playerConfig.hasKey("isRpcMode") && playerConfig.getBoolean("isRpcMode") && finalPlayer is ComposablePlayer) {
            bookmarkForRpc(playerConfig, reactContext, finalPlayer, playerId)
        }

        // configureConviva starts a Conviva session for the player and records the reporter in
        // convivaReporterList, only when a non-blank customer key is configured.
        if (playerConfig.hasKey("isConvivaEnabled") && playerConfig.getBoolean("isConvivaEnabled")) {
            configureConviva(playerId, playerConfig, finalPlayer)
        }
        // Registration happens last, after every wrap, so a lookup by this ID never sees a partly
        // built player.
        playerList.put(playerId, finalPlayer)
        synchronized(pendingPlayerIds) { pendingPlayerIds.remove(playerId) }
        playerConfigList[playerId] = playerConfig
        // Publishes the config and player under string keys built from the ID, so other components
        // can fetch them from QPDataBus without going through this module.
        QPDataBus.add("PlayerConfig-$playerId", playerConfig)
        QPDataBus.add("Player-$playerId", finalPlayer)
    }

    /**
     * Converts each map in array order; toList returns a separate read-only list, so later changes
     * to the working list cannot leak to the caller.
     */
    fun mediaPlaylistItemArrayFrom(array: ReadableArray): List<MediaPlaylistItem> {
        val mediaPlaylistItemList = mutableListOf<MediaPlaylistItem>()
        for (i in 0 until array.size()) {
            val mediaPlaylistItemRes = array.getMap(i)
            mediaPlaylistItemList.add(toMediaPlaylistItem(mediaPlaylistItemRes))
        }
        return mediaPlaylistItemList.toList()
    }

    /**
     * JavaScript reaches this module under this exact name.
     */
    override fun getName(): String {
        return "QpNxgPlayer"
    }

    /**
     * Runs once per module instance; assigning instance here is what makes the companion's
     * playerFor and getPlayerContext work.
     */
    init {
        Log.i("QpNxgPlayer", "Player Module created")
        instance = this
    }

    /**
     * Unknown IDs make requireNotNull throw IllegalArgumentException, a RuntimeException, so the
     * promise is rejected; most methods below follow this same pattern.
     */
    @ReactMethod
    fun addItemToQueue(playerID: Int, item: ReadableMap, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).addMediaPlaylistItem(toMediaPlaylistItem(item))
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Items are converted in order by mediaPlaylistItemArrayFrom and handed over in one call
     * rather than one at a time.
     */
    @ReactMethod
    fun addMultipleItemsToQueue(playerID: Int, items: ReadableArray, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).addMediaPlaylistItems(mediaPlaylistItemArrayFrom(items))
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Registers a main and an auxiliary listener that forward player events for this ID; the maps
     * hold one listener of each kind per ID, and those are the ones detachListener later removes.
     */
    @ReactMethod
    fun attachListener(playerID: Int, promise: Promise) {
        try {
            val player = requireNotNull(playerList[playerID])
            val playerListener = PlayerListener(reactContext, playerID)
            playerListenerList.put(playerID, playerListener)
            player.addListener(playerListener)

            val auxListener = PlayerAuxiliaryListener(reactContext, playerID)
            playerAuxListenerList.put(playerID, auxListener)
            player.addAuxiliaryListener(auxListener)

            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Builds a player from the config and resolves with its new ID. Three paths share one ID: the
     * normal path wraps the builder's player in configureAdditionalCapabilities, the audio-stream
     * path replaces that player with a TritonPlayer before wrapping, and the vmapURL path hands a
     * separate builder and the promise to CreatePlayerCoroutine. Only exceptions thrown before a
     * coroutine launches reach the catch below.
     */
    @ReactMethod
    @Throws(MalformedURLException::class)
    fun createPlayer(playerConfig: ReadableMap, promise: Promise) {
        // Stopping and detaching are posted to the UI thread, so they may run after this method
        // continues; the old players stay in playerList, which keeps their IDs taken.
        if (playerConfig.hasKey("shouldCleanupPreviousPlayers")
            && playerConfig.getBoolean("shouldCleanupPreviousPlayers")) {
            disposePreviousPlayers()
        }
        // Here the flag's value counts, unlike in configureAdditionalCapabilities, where key
        // presence alone picks the composition branch.
        val contentIsTritonAudioStream = playerConfig.hasKey("isTritonAudioStream") && playerConfig.getBoolean("isTritonAudioStream")

        // This logger is used only by the DRM delegates built below and caps verbosity at WARN.
        val loggerWith = FoundationFactory.defaultPlatformFactory().loggerWith {
            tag("RN-FL-NXG-PLAYER")
            maxVerboseLevel(Logger.Level.WARN)
            prefixCallSiteInfo(true)
        }
        try {
            val playerBuilder = playerBuilderFrom(playerConfig)
            var newPlayer: Player = playerBuilder.build(reactContext.applicationContext)

            val playbackPropertiesJS = playerConfig.getMap("playbackProperties")
            val contentId = playerConfig.getString("contentID")
            val licenseUrl = playerConfig.getString("drmLicenseURL")
            val drmLicenseToken = playerConfig.getString("drmLicenseRefreshToken")
            // Passed into the audio-stream session config and the vmapURL builder below; absent
            // means false.
            val repeatPlayback: Boolean =
                playerConfig.hasKey("repeatPlaybackOnStreamEnd") && playerConfig.getBoolean("repeatPlaybackOnStreamEnd");
            // Stays null when the key is absent, so LicenseRefreshAsset receives null rather than
            // a default count.
            val drmLicenseRetryCount: Int? =
                if (playerConfig.hasKey("preferredDrmLicenseRetryCount")) playerConfig.getInt("preferredDrmLicenseRetryCount") else null

            // Built only when contentID, drmLicenseURL and drmLicenseRefreshToken are all present.
            // For example, a config with contentID and drmLicenseURL but no refresh token gives
            // null, so the values are logged and the plain default delegate is used.
            val assert: LicenseRefreshAsset? =
                if (contentId != null && licenseUrl != null && drmLicenseToken != null) LicenseRefreshAsset(
                    contentId = contentId,
                    licenseUrl = licenseUrl,
                    licenseRefreshToken = drmLicenseToken,
                    drmLicenseRetryCount = drmLicenseRetryCount
                )
                else null
            // The token value itself is never logged, only whether it was present.
            if(assert == null){
                Log.d("QpNxgPlayer", "contentId:" + contentId )
                Log.d("QpNxgPlayer", "licenseUrl:" + licenseUrl )
                Log.d("QpNxgPlayer", "licenseRefreshToken:" + if (drmLicenseToken != null) "<redacted>" else null)
                Log.d("QpNxgPlayer", "drmLicenseRetryCount:" + drmLicenseRetryCount)
            }
            // With a complete asset, the delegate uses the shared contentAuthorizer so licenses
            // can be refreshed with the token.
            val customContentAuthProvider = if (assert != null) {  // Create a ContentAuthProvider from the QPNxgContentAuthorizerModule instance
                PlatformPlayer.defaultDRMDelegate(
                    loggerWith,
                    QPNxgContentAuthorizerModule.contentAuthorizer,
                    assert
                )

            } else {
                null
            }
            // Either branch leaves a non-null delegate; without an asset the delegate gets only
            // the logger.
            var drmHandler = customContentAuthProvider
            if (drmHandler == null) {
                drmHandler =
                    PlatformPlayer.defaultDRMDelegate(loggerWith
                    )
            }
            // Set on the builder's player; the audio-stream and vmapURL paths below build other
            // players, which do not get this delegate from here.
            newPlayer.drmDelegate = drmHandler
            // SimpleArrayMap keeps entries ordered by key hash, which for Int is the value, so
            // keyAt(size - 1) is the largest ID. Keys {0, 1, 3} give 4, an empty map gives 0, and
            // after disposing 3 from {0, 1, 3} the next ID is 2.
            // IDs handed out whose players are not stored yet also count, so overlapping calls
            // get distinct IDs.
            val lastKey = synchronized(pendingPlayerIds) {
                val nextKey = maxOf(if (playerList.size == 0) 0
                else playerList.keyAt(playerList.size - 1) + 1, (pendingPlayerIds.maxOrNull() ?: -1) + 1)
                pendingPlayerIds.add(nextKey)
                nextKey
            }
            // A single space, not null, marks a missing deliveryType; it never matches "DOWNLOAD",
            // so such players are composed.
            val deliveryType: String? =
                if (!playerConfig.hasKey("deliveryType")) " " else playerConfig.getString(
                    "deliveryType"
                )

            // Replaces newPlayer with an audio player built from connection and session configs.
            // The sideband URL becomes null when blank, retries default to 3, and the delay factor
            // defaults to 1000 ms; the Double from JavaScript is truncated, so 1500.7 becomes
            // 1500.
            if(contentIsTritonAudioStream) {
                val playbackProperties = if(playbackPropertiesJS != null) {
                    playbackPropertiesFrom(playbackPropertiesJS)
                } else {
                    null
                }
                val mediaURL = requireNotNull(playerConfig.getString("mediaURL"))
                val sbmUrl = playerConfig.getString("sbmUrl")?.takeIf { it.isNotBlank() }
                val connectionRetryCount = if (playerConfig.hasKey("sidebandMetadataConnectionRetries")) playerConfig.getInt("sidebandMetadataConnectionRetries") else 3
                val connectionRetryDelayFactorMs = if (playerConfig.hasKey("sidebandMetadataConnectionRetryDelayFactorMs")) playerConfig.getDouble("sidebandMetadataConnectionRetryDelayFactorMs").toLong() else 1_000L
                val streamConnectionConfig = TritonAudioStreamConnectionConfig(mediaURL, sbmUrl , connectionRetryCount, connectionRetryDelayFactorMs)

                val mediaTypeString = playerConfig.getString("mediaType")
                // An absent mediaType falls back to MediaType.OTHER here, while configureSSAI
                // falls back to DASH.
                val mediaType = mediaTypeString?.let { toPlayerMediaType(it) } ?: MediaType.OTHER
                val downloadId = playerConfig.getString("downloadID") ?: ""
                val mediaMetadata = playerConfig.getMap("mediaMetadata")?.let {
                    toMediaMetadata(it)
                }
                // The ad tag travels inside the session config as a CSAIAdsRequest, which is why
                // configureAdditionalCapabilities skips its own client-side wrap for audio
                // streams.
                val adTagUrl = if(playerConfig.getString("adTagUrl") != null){
                    val uiScopes = toAdOverlayUIScopes(playerConfig, reactContext)
                    CSAIAdsRequest(playerConfig.getString("adTagUrl")!!, uiScopes)
                } else {
                    null
                }
                val customMetadata = playerConfig.getString("customMetadata")

                // A config without playbackProperties makes the !! throw NullPointerException,
                // which the catch turns into a rejection.
                val playbackSessionConfig = TritonAudioPlaybackSessionConfig(playbackProperties!!, mediaType, mediaMetadata, adTagUrl, downloadId, repeatPlayback, customMetadata = customMetadata)
                newPlayer = TritonPlayerFactory.createTritonAudioPlayer(
                    streamConnectionConfig, playbackSessionConfig, configurePlayerNotificationProperties(
                        playerConfig
                    ))
                // Registered under the ID the player will get, before
                // configureAdditionalCapabilities stores the player itself.
                val adPlayerListener = AdPlayerListener(reactContext, lastKey)
                adPlayerListenerList.put(lastKey, adPlayerListener)
                (newPlayer as TritonPlayer).registerAdListener(adPlayerListener)
            }
            // The vmapURL path builds its own player with a separate builder; newPlayer and its
            // DRM delegate are not used, and the non-vmapURL block below is skipped.
            if (playerConfig.hasKey("vmapURL")) {

                val mediaURL = requireNotNull(playerConfig.getString("mediaURL"))
                val mediaTypeString = requireNotNull(playerConfig.getString("mediaType"))
                val vmapURL = playerConfig.getString("vmapURL")
                val palConfigJS = playerConfig.getMap("palConfiguration")
                // When palConfiguration is absent, the booleans and ints stay null and the strings
                // fall back to empty text or the fixed defaults given here.
                val willAdAutoPlay = palConfigJS?.getBoolean("willAdAutoPlay")
                val willAdPlayMuted = palConfigJS?.getBoolean("willAdPlayMuted")
                val continuousPlayback = palConfigJS?.getBoolean("continuousPlayback")
                val iconsSupported = (palConfigJS?.getBoolean("iconsSupported")) ?: false
                val nonceLengthLimit = palConfigJS?.getInt("nonceLengthLimit")
                val omidPartnerName = (palConfigJS?.getString("omidPartnerName")) ?: ""
                val omidPartnerVersion = (palConfigJS?.getString("omidPartnerVersion")) ?: ""
                val omidVersion = (palConfigJS?.getString("omidVersion")) ?: ""
                val playerType = palConfigJS?.getString("playerType") ?: "FL Player"
                val playerVersion = palConfigJS?.getString("playerVersion") ?: "7.1.20"
                val ppid = (palConfigJS?.getString("ppid")) ?: ""
                val videoHeight = palConfigJS?.getInt("videoHeight")
                val videoWidth = palConfigJS?.getInt("videoWidth")

                // URL(mediaURL) throws MalformedURLException, a checked exception handled by its
                // own catch below; the @Throws on createPlayer declares it.
                val palConfig = PALConfiguration(
                    willAdAutoplay = willAdAutoPlay,
                    willAdPlayMuted = willAdPlayMuted,
                    continuousPlayback = continuousPlayback,
                    descriptionUrl = URL(mediaURL),
                    iconsSupported = iconsSupported,
                    nonceLengthLimit = nonceLengthLimit,
                    omidPartnerName = omidPartnerName,
                    omidPartnerVersion = omidPartnerVersion,
                    omidVersion = omidVersion,
                    playerType = playerType,
                    playerVersion = playerVersion,
                    ppid = ppid,
                    videoHeight = videoHeight,
                    videoWidth = videoWidth,
                )

                // Brightcove VMAP player with PAL configuration
                val adPlaybackPolicy = createAdPlaybackPolicy(
                    playerConfig, 401, 102,
                    302, 500, 203
                )
                // The policy numbers passed to createAdPlaybackPolicy above differ from those used
                // for direct SSAI in handleViaDirectIMA.
                val builder = BrightcoveAdsPlayerBuilder()
                // valueOf needs the exact enum constant name and throws IllegalArgumentException
                // otherwise, unlike toPlayerMediaType used on the other paths.
                builder.mediaType(MediaType.valueOf(mediaTypeString))
                builder.repeatPlaybackOnStreamEnd(repeatPlayback)

                if (vmapURL != null) {
                    builder.vmapURL(vmapURL)
                }
                builder.adPlaybackPolicy(adPlaybackPolicy)

                builder.palConfiguration(palConfig, false)

                    // createPlayer does not resolve on this path; the promise and the precomputed
                    // ID go to CreatePlayerCoroutine.
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            CreatePlayerCoroutine(builder, this@QpNxgPlayerModule, promise, lastKey, playbackPropertiesJS, playerConfig, deliveryType).invoke()
                        } catch (e: Exception) {
                            promise.reject(e)
                        }
                    }
            }

            // Wrapping runs on Dispatchers.Default because configureAdditionalCapabilities
            // suspends, and the promise resolves with the ID only after the player is stored.
            if (!playerConfig.hasKey("vmapURL")) {
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        configureAdditionalCapabilities(newPlayer, playerConfig, lastKey, deliveryType, contentIsTritonAudioStream)
                        promise.resolve(lastKey)
                    } catch (e: Exception) {
                        promise.reject(e)
                    }
                }
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        } catch (e: MalformedURLException) {
            promise.reject(e)
        }
    }

    /**
     * Each listener is read, then removed from its map, then detached from the player. The ad
     * listener always leaves its map but is unregistered only when the outermost player is a
     * ComposablePlayer whose composedPlayer is an AdComposedPlayer.
     */
    @ReactMethod
    fun detachListener(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val playerListener = playerListenerList[playerID]
                playerListenerList.remove(playerID)
                playerListener?.let { listener ->
                    it.removeListener(listener)
                }
                val auxListener = playerAuxListenerList[playerID]
                playerAuxListenerList.remove(playerID)
                auxListener?.let { listener ->
                    it.removeAuxiliaryListener(listener)
                }
                val adPlayerListener = adPlayerListenerList[playerID]
                adPlayerListenerList.remove(playerID)
                if ((it is ComposablePlayer) && (it.composedPlayer is AdComposedPlayer)) {
                    adPlayerListener?.let { listener ->
                        (it.composedPlayer as AdComposedPlayer).unregisterAdListener(listener)
                    }
                }
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * View hierarchy changes must happen on the UI thread, so the lookup and the promise both run
     * there; a view without a parent is left as it is.
     */
    @ReactMethod
    fun detachView(playerID: Int, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let { player ->
                    val playerView = player.playerView
                    if (playerView != null && playerView.parent != null) {
                        player.detachRendererView(playerView.parent as ViewGroup)
                    }
                }
                promise.resolve(null)
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * The cast throws ClassCastException for a player that was never composed, rejecting the
     * promise; a composed player without an ad layer resolves without doing anything.
     */
    @ReactMethod
    fun discardAdBreak(playerID: Int, promise: Promise) {
        try {
            val player = requireNotNull(playerList[playerID]) as ComposablePlayer
            val composedPlayer = player.composedPlayer
            if (composedPlayer is AdComposedPlayer) {
                composedPlayer.discardAdBreak()
            }
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Removes only the playerList and heartBeatManagerList entries; the player is not stopped here
     * and its listeners stay attached. An unknown ID logs a warning and still resolves.
     */
    @ReactMethod
    fun dispose(playerID: Int, promise: Promise) {
        try {
            if (playerList[playerID] == null) {
                Log.w("QpNxgPlayer", "Player already disposed !")
            }
            playerList.remove(playerID)
            heartBeatManagerList.remove(playerID)
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * No try block: an unknown ID throws straight out of the bridge method instead of rejecting. A
     * null item list resolves null.
     */
    @ReactMethod
    fun getAllItems(playerID: Int, promise: Promise) {
        return requireNotNull(playerList[playerID]).let {
            val resultArray = it.getAllMediaPlaylistItems()?.map { qpInfo ->
                return@map toMediaPlaylistItemInfoJS(qpInfo)
            }
            if (resultArray != null) {
                val arr = Arguments.createArray()
                for (mediaPlaylistItem in resultArray) {
                    arr.pushMap(mediaPlaylistItem)
                }
                promise.resolve(arr)
            }
            promise.resolve(null)
        }
    }

    /**
     * Runs on the UI thread; the type string must match a TrackVariantInfo.Type name exactly,
     * since "CLOSED CAPTION" is not mapped here as it is for track variants.
     */
    @ReactMethod
    fun getAvailableMimeTypes(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let {
                    val mimeTypeJS =
                        it.availableMimeType(TrackVariantInfo.Type.valueOf(trackVariantTypeJS))
                    val mimeTypeArr = Arguments.createArray()
                    for (mimeType in mimeTypeJS) {
                        mimeTypeArr.pushString(mimeType)
                    }
                    promise.resolve(mimeTypeArr)
                    promise.resolve(null)
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * "CLOSED CAPTION" is mapped to TEXT before valueOf; each variant becomes one map in the
     * returned array, in the player's order.
     */
    @ReactMethod
    fun getAvailableTrackVariants(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let {
                    val trackVariantInfoList = it.availableTrackVariants(
                        TrackVariantInfo.Type.valueOf(
                            ifCCConvertToTextTrack(trackVariantTypeJS)
                        )
                    )
                    val resultArray =
                        trackVariantInfoList.map { mediaPlaylistItem ->
                            return@map toTrackVariantInfoJS(
                                mediaPlaylistItem
                            )
                        }
                    val arr = Arguments.createArray()
                    for (mediaPlaylistItem in resultArray) {
                        arr.pushMap(mediaPlaylistItem)
                    }
                    promise.resolve(arr)
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * Example: "CLOSED CAPTION" returns "TEXT", while "TEXT", "AUDIO" or any other string passes
     * through unchanged.
     */
    private fun ifCCConvertToTextTrack(trackVariantTypeJS: String): String {
        var finalString = trackVariantTypeJS
        if (trackVariantTypeJS == "CLOSED CAPTION") {
            finalString = "TEXT";
        }
        return finalString
    }

    /**
     * "resizeAspect" maps to FIT and "resizeAspectFill" to ZOOM; any other string, including an
     * empty one, gives FILL.
     */
    private fun transformVideoAspect(videoAspect: String): ResizeMode {
        return when (videoAspect) {
            "resizeAspect" -> ResizeMode.FIT
            "resizeAspectFill" -> ResizeMode.ZOOM
            else -> ResizeMode.FILL
        }
    }


    /**
     * The array is created before the lookup, so a composed player without an ad layer resolves an
     * empty array.
     */
    @ReactMethod
    fun getCuePoints(playerID: Int, promise: Promise) {
        val cuePointList = WritableNativeArray()
        try {
            val player = requireNotNull(playerList[playerID]) as ComposablePlayer
            val composedPlayer = player.composedPlayer
            if (composedPlayer is AdComposedPlayer) {
                for (cuePoint in composedPlayer.cuePoints) {
                    cuePointList.pushMap(toCuePointJS(cuePoint))
                }
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
        promise.resolve(cuePointList)
    }

    /**
     * The time value is sent as text; the three getters below do the same.
     */
    @ReactMethod
    fun getCurrentEpochTimeMs(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.currentEpochTimeMs.toString())
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getCurrentOffsetFromLiveEdgeMs(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.currentOffsetFromLiveEdgeMs.toString())
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getCurrentTimeInWindowMs(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.currentTimeInWindowMs.toString())
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getCurrentWindowDurationMs(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.currentWindowDurationMs.toString())
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * No try block, so an unknown ID throws out of the bridge method; a player with no current
     * item resolves null.
     */
    @ReactMethod
    fun getCurrentlyPlayingItem(playerID: Int, promise: Promise) {
        return requireNotNull(playerList[playerID]).let {
            val playableQPInfo: MediaPlaylistItem? = it.getCurrentMediaPlaylistItem()
            if (playableQPInfo != null) {
                promise.resolve(toMediaPlaylistItemInfoJS(playableQPInfo))
            } else {
                promise.resolve(null)
            }
        }
    }

    /**
     * Resolves the factor as a number.
     */
    @ReactMethod
    @Throws(InterruptedException::class)
    fun getPlaybackRate(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.playbackRateFactor)
            }
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Only TEXT, AUDIO and VIDEO variants are converted; any other active type resolves null.
     */
    @ReactMethod
    fun getSelectedTrack(playerID: Int, trackVariantTypeJS: String, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let {
                    var mediaTypeInfoJS: WritableMap? = null
                    val trackVariantInfo =
                        it.activeTrackVariant(
                            TrackVariantInfo.Type.valueOf(
                                ifCCConvertToTextTrack(
                                    trackVariantTypeJS
                                )
                            )
                        )
                    when (trackVariantInfo.type) {
                        TrackVariantInfo.Type.TEXT, TrackVariantInfo.Type.AUDIO, TrackVariantInfo.Type.VIDEO -> {
                            mediaTypeInfoJS = toTrackVariantInfoJS(
                                trackVariantInfo
                            )
                        }

                        else -> {}
                    }
                    promise.resolve(mediaTypeInfoJS)
                    promise.resolve(null)
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * Only a composed IMAPlayer has a stream ID; other players, or a missing ID, log a warning and
     * resolve null.
     */
    @ReactMethod
    fun getStreamId(playerID: Int, promise: Promise) {
        try {
            val player = requireNotNull(playerList[playerID]) as ComposablePlayer
            val composedPlayer = player.composedPlayer
            if (composedPlayer is IMAPlayer) {
                val streamId = composedPlayer.streamId
                if (streamId != null) {
                    promise.resolve(streamId)
                } else {
                    Log.w("QpNxgPlayer", "streamId is null or not available for playerID: $playerID.")
                    promise.resolve(null)
                }
            } else {
                Log.w("QpNxgPlayer", "Player is not IMA DAI Composed for playerID: $playerID.")
                promise.resolve(null)
            }
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }


    /**
     * While the player is LOADING or IDLE, null is returned even if streamInformation exists;
     * isLive is read in the same pass so both values describe the same moment.
     */
    @ReactMethod
    fun getStreamInformation(playerID: Int, promise: Promise) {
        requireNotNull(playerList[playerID]).let {
            val playbackState = it.playbackState
            val isLive = it.isLive
            val streamInfo = it.streamInformation
            if (playbackState == PlaybackState.LOADING || playbackState == PlaybackState.IDLE) {
                promise.resolve(null)
            } else if (streamInfo != null) {
                promise.resolve(toStreamInfoInfoJS(streamInfo, isLive))
            } else {
                promise.resolve(null)
            }
        }
    }

    /**
     * Fetching runs on a background dispatcher; the result is read from the shared lastPreview
     * field rather than returned by thumbnailFetcher.
     */
    @ReactMethod
    fun getThumbnailPreview(playerID: Int, currentPosition: Double, promise: Promise) {
        CoroutineScope(Dispatchers.Default).launch {
            try {
                thumbnailMutex.withLock {
                    lastPreview = null
                    thumbnailFetcher(
                        playerID,
                        currentPosition.toLong()
                    )
                    promise.resolve(convertBitmapToBase64(lastPreview))
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * The position is truncated, so 12345.9 becomes 12345.
     */
    @ReactMethod
    fun getThumbnailUrl(playerID: Int, currentPosition: Double, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                promise.resolve(it.getThumbnailUrl(currentPosition.toLong()))
            }
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Resolves the boolean as a number, unlike isAdPlaying, which sends text.
     */
    @ReactMethod
    fun hasNextItem(playerID: Int, promise: Promise) {
        return requireNotNull(playerList[playerID]).let {
            val isNextItem = it.hasNextMediaPlaylistItem()
            promise.resolve(isNextItem)
        }
    }

    @ReactMethod
    fun hasPreviousItem(playerID: Int, promise: Promise) {
        return requireNotNull(playerList[playerID]).let {
            val isPreviousItem = it.hasPreviousMediaPlaylistItem()
            promise.resolve(isPreviousItem)
        }
    }

    /**
     * Sent as the text "true" or "false", not as a boolean.
     */
    @ReactMethod
    fun isAdPlaying(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val isAdPlaying: Boolean = it.isPlayingAd
                promise.resolve(isAdPlaying.toString())
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun load(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.load()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Unmuting always restores full volume 1.0, not any earlier level.
     */
    @ReactMethod
    fun muteAudio(playerID: Int, muteOption: Boolean, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let {
                    if (muteOption) {
                        it.audioVolume = 0.0F;
                    } else {
                        it.audioVolume = 1.0F;
                    }
                    promise.resolve(null)
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }
    @ReactMethod
    fun pause(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.pause()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun play(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.play()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Does the same as play.
     */
    @ReactMethod
    fun playInline(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.play()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun playNext(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seekToNextMediaPlaylistItem()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun playPrevious(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seekToPreviousMediaPlaylistItem()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The activity receives the ID as the playerID extra; if there is no current activity nothing
     * starts but the promise still resolves.
     */
    @ReactMethod
    fun playWithNativeControls(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val intent = Intent(reactApplicationContext, PlayerActivity::class.java)
                intent.putExtra("playerID", playerID)
                currentActivity?.startActivity(intent)
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The index is passed straight to the player; an index it rejects with a RuntimeException
     * rejects the promise.
     */
    @ReactMethod
    fun removeFromQueueWithIndex(playerID: Int, index: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.removeMediaPlaylistItem(index);
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Both bounds go to the player unchanged; range checking is left to removeMediaPlaylistItems.
     */
    @ReactMethod
    fun removeMultipleItems(playerID: Int, startIndex: Int, endIndex: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.removeMediaPlaylistItems(startIndex, endIndex);
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Parameters are replaced only on a composed IMAPlayer; a non-composed player rejects through
     * the ClassCastException from the cast.
     */
    @ReactMethod
    fun replaceAdTag(playerID: Int, parameter: ReadableMap, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val player = it as ComposablePlayer
                val composedPlayer = player.composedPlayer
                if (composedPlayer is IMAPlayer) {
                    val map = PlaybackConversionUtils.convertReadableMapToMap(parameter)
                    if (map != null) {
                        composedPlayer.replaceAdTagParameters(map)
                    }
                }
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Passes the position unchanged, unlike seekToPosition, which divides by 1000.
     */
    @ReactMethod
    fun seek(playerID: Int, seekPosition: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seek(seekPosition.toLong());
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun seekBack(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seekBack();
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun seekForward(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seekForward();
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun seekToLiveEdge(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seekToLiveEdge();
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Integer division truncates, so 12999 becomes 12 before seek receives it.
     */
    @ReactMethod
    fun seekToPosition(playerID: Int, seekPosition: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.seek((seekPosition / 1000).toLong());
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The event and action strings are converted before sending; a null metadata map is passed on
     * as null.
     */
    @ReactMethod
    fun send(
        playerID: Int,
        streamTimelineEvent: String,
        suggestedAction: String,
        streamTimelineMetadata: ReadableMap?,
        promise: Promise
    ) {
        try {
            requireNotNull(playerList[playerID]).let {
                val metaData = streamTimelineMetadata?.let {
                    toStreamTimelineMetadata(
                        it
                    )
                }

                it.send(
                    toStreamTimelineEvent(streamTimelineEvent),
                    toAction(suggestedAction),
                    metaData
                );

                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Looks in heartBeatManagerList, so IDs without a heartbeat manager are rejected with
     * INVALID_PLAYER_ID even when the player exists.
     */
    @ReactMethod
    fun setMultiStreamMode(playerID: Int, mode: Boolean, promise: Promise) {
        val playerInfo = heartBeatManagerList[playerID]
        if (playerInfo != null) {
            try {
                playerInfo.multiStreamMode = mode
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject(
                    "ERROR_SETTING_MULTI_STREAM_MODE",
                    "Failed to set multiStreamMode for playerId $playerID", e
                )
            }
        } else {
            promise.reject(
                "INVALID_PLAYER_ID",
                "HeartbeatManager not found for playerId $playerID"
            )
        }
    }

    /**
     * Stored as a factor, so 2.0 doubles the rate.
     */
    @ReactMethod
    fun setPlaybackRate(playerID: Int, playbackRate: Float, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.playbackRateFactor = playbackRate;
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * "1.5" becomes 1.5f; a non-numeric string throws NumberFormatException, a RuntimeException,
     * so the promise is rejected.
     */
    @ReactMethod
    fun setPlaybackSpeed(playerID: Int, playbackSpeed: String, promise: Promise) {
        try {
            return requireNotNull(playerList[playerID]).let {
                it.playbackRateFactor = playbackSpeed.toFloat();
                promise.resolve(null);
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The promise resolves as soon as the work is posted; a bad type name throws before posting,
     * inside this try, and rejects the promise.
     */
    @ReactMethod
    fun setPreferredMimeType(
        playerID: Int, trackVariantTypeJS: String, mimeTypeArrayJS: ReadableArray, promise: Promise
    ) {
        try {
            requireNotNull(playerList[playerID]).let {
                val type = TrackVariantInfo.Type.valueOf(trackVariantTypeJS)
                UiThreadUtil.runOnUiThread {
                    val mimeTypes = readableArrayToStringArray(mimeTypeArrayJS)
                    // Non-string and empty entries are filtered out first; if none are left,
                    // existing preferences stay untouched.
                    if (mimeTypes.isNotEmpty()) {
                        it.setPreferredMimeTypes(type, mimeTypes)
                    }
                }
                promise.resolve(null)

            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Resolves once the work is posted to the UI thread; a null variant map passes
     * TrackVariantInfo.NONE for the type.
     */
    @ReactMethod
    fun setPreferredTrackVariant(
        playerID: Int, trackVariantTypeJS: String, trackVariantInfoJS: ReadableMap?, promise: Promise
    ) {
        try {
            requireNotNull(playerList[playerID]).let {
                val type = TrackVariantInfo.Type.valueOf(
                    ifCCConvertToTextTrack(
                        trackVariantTypeJS
                    )
                )
                UiThreadUtil.runOnUiThread {
                    if (trackVariantInfoJS != null) {
                        it.setPreferredTrackVariant(
                            type, trackVariantInfoFrom(trackVariantInfoJS)
                        )
                    } else {
                        it.setPreferredTrackVariant(type, TrackVariantInfo.NONE)
                    }
                }
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The maximum bitrate is passed before the minimum, matching the argument order here.
     */
    @ReactMethod
    fun setQualitySelection(playerID: Int, maxBitrate: Int, minBitrate: Int, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let {
                    it.setPreferredBitrateThresholds(maxBitrate, minBitrate)
                    promise.resolve(null)
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * The value is inverted before it is applied: 20 becomes a bottom margin of 80, and 0 gives
     * 100.
     */
    @ReactMethod
    fun setSubtitlePosition(playerID: Int, subtitlePosition: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.subtitleBottomMarginPosition = 100 - subtitlePosition
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * The font size is applied in scaled pixels; parseColor throws IllegalArgumentException for an
     * unparsable colour string, which rejects the promise.
     */
    @ReactMethod
    fun setSubtitleTextStyle(playerID: Int, subtitleStyleInfoJS: ReadableMap, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val subtitleStyleInfo = ConversionUtils.subtitleStyleParamsFrom(subtitleStyleInfoJS)
                it.captionSettingsSelector
                    .setFixedTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        subtitleStyleInfo.fontSize.toFloat()
                    )
                val style = CaptionStyle(
                    Color.parseColor(subtitleStyleInfo.foregroundColor), Color.parseColor(
                        subtitleStyleInfo.backgroundColor
                    )
                )
                it.captionSettingsSelector
                    .setStyle(style)
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Unknown aspect strings fall back to FILL in transformVideoAspect.
     */
    @ReactMethod
    fun setVideoAspect(playerID: Int, sizeAspect: String, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                it.resizeMode = transformVideoAspect(sizeAspect)
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * A composed player without an ad layer resolves without skipping; a non-composed player
     * rejects through the cast.
     */
    @ReactMethod
    fun skipAd(playerID: Int, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let {
                val player = it as ComposablePlayer
                val composedPlayer = player.composedPlayer
                if (composedPlayer is AdComposedPlayer) {
                    composedPlayer.skipAd()

                }
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * An IDLE player resolves at once. Otherwise StopIdleStateListener receives the promise and is
     * added before stop(), so the state change that stop triggers cannot be missed.
     */
    @ReactMethod
    fun stop(playerID: Int, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            try {
                requireNotNull(playerList[playerID]).let { player ->
                    val playerView = player.playerView
                    if (playerView != null && playerView.parent != null) {
                        player.detachRendererView(playerView.parent as ViewGroup)
                    }
                    if (player.playbackState === PlaybackState.IDLE) {
                        promise.resolve(null)
                    } else {
                        playerIdleStateNotifier = StopPlayerListener(player, this, promise)
                        player.addListener(playerIdleStateNotifier!!)
                        player.stop()
                    }
                }
            } catch (e: RuntimeException) {
                promise.reject(e)
            }
        }
    }

    /**
     * Like setMultiStreamMode, this needs a heartbeat manager for the ID; without one it rejects
     * with PLAYER_NOT_FOUND.
     */
    @ReactMethod
    fun updateHeartbeatToken(playerID: Int, token: String, promise: Promise) {
        val heartbeatManager = heartBeatManagerList[playerID]
        if (heartbeatManager != null) {
            try {
                heartbeatManager.updateHeartbeatToken(token)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject(
                    "ERROR_UPDATING_TOKEN",
                    "Failed to update heartbeat token for playerId $playerID", e
                )
            }
        } else {
            promise.reject("PLAYER_NOT_FOUND", "Player not found for playerID: $playerID")
        }
    }

    /**
     * The metadata map is converted with the same toMediaMetadata used for the audio-stream
     * session config.
     */
    @ReactMethod
    fun updateMediaMetadata(playerID: Int, mediaMetadataJs: ReadableMap, promise: Promise) {
        try {
            requireNotNull(playerList[playerID]).let { player ->
                player.updateMediaMetadata(toMediaMetadata(mediaMetadataJs))
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Only the presence of adType matters; its value is not read. Live requests go through direct
     * IMA unless imaFallbackMode is true, which wraps the existing player instead, and VOD
     * requests always go direct. The listener is registered only on an IMAPlayer result but stored
     * for the ID either way.
     */
    private suspend fun configureSSAI(player: Player, playerConfig: ReadableMap, playerId: Int) : Player {
        if (!playerConfig.hasKey("adType")) {
            // No ad type specified, return the player as is
            return player
        }

        val mediaURL = playerConfig.getString("mediaURL")
        val mediaTypeString = playerConfig.getString("mediaType")
        // Falls back to DASH when mediaType is absent.
        val mediaType = mediaTypeString?.let { toPlayerMediaType(it) } ?: MediaType.DASH
        val ssaiAdsRequest = createAdRequest(playerConfig, mediaURL, mediaType) ?: return player

        val adPlayerListener = AdPlayerListener(reactContext, playerId)
        var finalPlayer = player

        when (ssaiAdsRequest) {
            is LiveSSAIAdsRequest -> {
                // Check fallback mode for live
                val fallbackMode = playerConfig.hasKey("imaFallbackMode") && playerConfig.getBoolean("imaFallbackMode")
                if (!fallbackMode) {
                    finalPlayer = handleViaDirectIMA(finalPlayer, ssaiAdsRequest, playerConfig)
                } else {
                    finalPlayer = handleViaIMAExtension(finalPlayer, playerConfig, ssaiAdsRequest)
                }
            }
            is VodSSAIAdsRequest -> {
               finalPlayer = handleViaDirectIMA(finalPlayer, ssaiAdsRequest, playerConfig)
            }
        }

        if(finalPlayer is IMAPlayer){
            finalPlayer.registerAdListener(adPlayerListener)
        }
        adPlayerListenerList.put(playerId, adPlayerListener)

        return finalPlayer
    }

    /**
     * assetKey takes priority and yields a live request; otherwise contentSourceID and videoID
     * together yield a VOD request, and anything else returns null. The timeout defaults to 10000
     * when loadMediaTimeout is absent, so a config with only contentSourceID "a" and videoID "b"
     * gives a VOD request with timeout 10000.
     */
    private fun createAdRequest(
        playerConfig: ReadableMap,
        mediaURL: String?,
        mediaType: MediaType,
    ): SSAIAdsRequest? {
        val assetKey = playerConfig.getString("assetKey")
        val contentSourceId = playerConfig.getString("contentSourceID")
        val videoId = playerConfig.getString("videoID")
        val languageTag = playerConfig.getString("languageTag")
        val uiScopes = toAdOverlayUIScopes(playerConfig, reactContext)
        val adTagParameters = playerConfig.getMap("adTagParameters")?.let { convertReadableMapToMap(it) }
        val loadMediaTimeOut = if (playerConfig.hasKey("loadMediaTimeout")) playerConfig.getInt("loadMediaTimeout") else 10_000
        var ssaiAdsRequest: SSAIAdsRequest? = null
        if (assetKey != null) {
            ssaiAdsRequest = LiveSSAIAdsRequest(
                adTagParameters = adTagParameters as Map<String?, String?>?,
                contentUrl = mediaURL,
                adOverlayUIScopes = uiScopes,
                loadMediaTimeoutMs = loadMediaTimeOut,
                format = mediaType,
                languageTag = languageTag,
                assetKey = assetKey
            )
        } else if (contentSourceId != null && videoId != null) {
            ssaiAdsRequest = VodSSAIAdsRequest(
                adTagParameters = adTagParameters,
                contentUrl = mediaURL,
                adOverlayUIScopes = uiScopes,
                loadMediaTimeoutMs = loadMediaTimeOut,
                format =  mediaType,
                languageTag = languageTag,
                contentSourceId = contentSourceId,
                videoId = videoId
            )
        }
        return ssaiAdsRequest
    }

    /**
     * A missing key or any unlisted value, including null, gives AD_ATTRIBUTION_AND_COUNTDOWN.
     */
    private fun getAdUIVisibilityPreference(playerConfig: ReadableMap): IMAAdUIVisibilityPreference {
        return if (playerConfig.hasKey("imaAdUiOption")) {
            when (playerConfig.getString("imaAdUiOption")) {
                "AD_ATTRIBUTION" -> IMAAdUIVisibilityPreference.AD_ATTRIBUTION
                "AD_ATTRIBUTION_AND_COUNTDOWN" -> IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN
                "NONE" -> IMAAdUIVisibilityPreference.NONE
                else -> IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN
            }
        } else {
            IMAAdUIVisibilityPreference.AD_ATTRIBUTION_AND_COUNTDOWN
        }
    }


    // region Direct IMA

    private suspend fun handleViaDirectIMA(player: Player, playerInfo: SSAIAdsRequest, playerConfig: ReadableMap) : Player {
        // Builds an IMADaiAdsPlayerBuilder from the config and lets HandleDirectImaCoroutine
        // produce the DAI player from it, the SSAI request and the existing player. A missing
        // drmLicenseURL becomes an empty string and a missing drmType becomes DRMScheme.NONE; both
        // mediaType and drmType must be exact enum names.
        val adUIVisibilityPreference = getAdUIVisibilityPreference(playerConfig)
        val mediaURL = playerConfig.getString("mediaURL")
        val mediaType = requireNotNull(playerConfig.getString("mediaType"))
        val drmLicenseURL = playerConfig.getString("drmLicenseURL")
        val drmScheme = playerConfig.getString("drmType")
        val playbackPropertiesJS = playerConfig.getMap("playbackProperties")
        // create VOD Policy
        val adPlaybackPolicy =  createAdPlaybackPolicy(
            playerConfig, 400, 102,
            302, 501, 203
        )

        // The JavaScript Double is truncated to whole milliseconds, and playback starts from 0
        // when the key is absent.
        val initialStartTimeMillis: Long = if (playbackPropertiesJS != null && playbackPropertiesJS.hasKey("initialStartTimeMillis")) {
            playbackPropertiesJS.getDouble("initialStartTimeMillis").toLong()
        } else {
            0L
        }

        val builder = IMADaiAdsPlayerBuilder()
        if (mediaURL != null) {
            builder.mediaURL(mediaURL)
        }
        builder.mediaType(MediaType.valueOf(mediaType))
        builder.drmLicenseURL(drmLicenseURL ?: "")
        builder.drmScheme(if (drmScheme != null) DRMScheme.valueOf(drmScheme) else DRMScheme.NONE)
        builder.adUIElementVisibilityPreference(adUIVisibilityPreference)

        // the ad playback policy is only applied to VOD requests
        if(playerInfo is VodSSAIAdsRequest) builder.adPlaybackPolicy(adPlaybackPolicy)

        // Applied after the explicit builder calls above, so it sees the builder already
        // configured.
        updatePlayerBuilderFrom(builder, playerConfig)

        // Suspends until the coroutine returns the new player; the IMA SDK builds its loader on the main thread.
        return withContext(Dispatchers.Main) {
            HandleDirectImaCoroutine(builder, this@QpNxgPlayerModule, playerInfo, player, initialStartTimeMillis).invoke()
        }
    }

    private fun handleViaIMAExtension(
        player: Player, playerConfig: ReadableMap, adRequest: SSAIAdsRequest
    ) : Player {
        // Wraps the existing player instead of building a new one, so the base player's source is
        // kept.
        val adUIVisibilityPreference = getAdUIVisibilityPreference(playerConfig)

        return IMAAdsPlayerFactory.imaAdComposedPlayerWith(
            player, adRequest, adUIVisibilityPreference
        )
    }


    // endregion

    private fun arrayResultWithPlayerFor(
        playerId: Int,
        promise: Promise,
        action: (Player) -> WritableArray
    ) {
        // Resolves with whatever action returns for the registered player; an unknown ID makes
        // requireNotNull throw, which rejects the promise.
        try {
            val player = playerList[playerId]
            promise.resolve(action(requireNotNull(player)))
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    private fun mapResultWithPlayerFor(
        playerId: Int,
        promise: Promise,
        action: (Player) -> WritableMap?
    ) {
        // Same lookup and rejection rule as arrayResultWithPlayerFor, for a nullable map result.
        try {
            val player = playerList[playerId]
            promise.resolve(action(requireNotNull(player)))
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    private fun stringResultWithPlayerFor(
        playerId: Int,
        promise: Promise,
        action: (Player) -> String
    ) {
        // Same lookup and rejection rule, for a string result.
        try {
            val player = playerList[playerId]
            promise.resolve(action(requireNotNull(player)))
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Runs the action for its side effect and resolves null; an exception thrown by the action
     * also rejects.
     */
    private fun withPlayerFor(playerId: Int, promise: Promise, action: (Player) -> Unit) {
        try {
            val player = playerList[playerId]
            action(requireNotNull(player))
            promise.resolve(null)
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    /**
     * Non-string entries stay null in the temporary array, then nulls and empty strings are
     * dropped. For example, ["video/avc", 5, "", "video/hevc"] becomes ["video/avc",
     * "video/hevc"].
     */
    private fun readableArrayToStringArray(readableArray: ReadableArray): Array<String> {
        val tempArray = arrayOfNulls<String>(readableArray.size())
        for (i in 0 until readableArray.size()) {
            if (readableArray.getType(i) == ReadableType.String) {
                tempArray[i] = readableArray.getString(i)
            }
        }
        val finalArray = tempArray.filterNotNull().filter { it.isNotEmpty() }.toTypedArray()
        return finalArray
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript subscribers receive the event by name.
     */
    private fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap) {
        Log.v("QpNxgPlayer", "sendEvent: $eventName")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * Iterates on the calling thread but posts one UI-thread task per player, so detaching and
     * stopping happen later; the players remain registered.
     */
    private fun disposePreviousPlayers() {
        if (playerList.size == 0)
            return
        else {
            for ((_, player) in playerList) {
                UiThreadUtil.runOnUiThread {
                    if (player.playerView != null && player.playerView?.parent != null) {
                        player.detachRendererView(player.playerView?.parent as ViewGroup)
                    }
                    player.stop()
                }
            }
        }
    }

    /**
     * An unknown ID throws here, before the context switch, so that exception surfaces in the
     * coroutine started by getThumbnailPreview.
     */
    private suspend fun thumbnailFetcher(playerId: Int, position: Long) {
        val player = requireNotNull(playerList[playerId])
        withContext(Dispatchers.Default) {
            ThumbnailCoroutine(player, position, this@QpNxgPlayerModule).invoke()
        }
    }

    /**
     * Static state shared across module instances, so it outlives any single instance.
     */
    companion object {
        /**
         * Filled by configureAdditionalCapabilities with the exact config each ID was created
         * from.
         */
        val playerConfigList = ArrayMap<Int, ReadableMap>(4)
        /**
         * Every enabled ID maps to the same shared QPNxgConvivaReporter.instance.
         */
        val convivaReporterList = ArrayMap<Int ,QPNxgConvivaReporter>(4)

        /**
         * With a customer key, starts Conviva (its gateway from convivaGatewayURL), builds the
         * shared reporter's sessions, reports the playback request and records the reporter for
         * this ID; a missing options map or a blank key records nothing.
         */
        fun configureConviva(
            playerID: Int, playerConfig: ReadableMap, player: Player
        ) {
            val convivaOptions: ReadableMap? =
                if (playerConfig.hasKey("convivaOptions")) playerConfig.getMap("convivaOptions") else null

            val customerKey: String? = if (convivaOptions != null) {
                convivaOptions.let {
                    if (convivaOptions.hasKey("convivaCustomerKey")) {
                        it.getString("convivaCustomerKey")
                    } else {
                        null
                    }
                }
            } else {
                null
            }
            if (!customerKey.isNullOrBlank()) {
                val convivaReporter: QPNxgConvivaReporter = QPNxgConvivaReporter.getInstance()
                val context = requireNotNull(reactContext).applicationContext
                // The gateway is optional; the bridge's maps throw for a key JS left out.
                val gatewayURL = if (convivaOptions?.hasKey("convivaGatewayURL") == true) convivaOptions.getString("convivaGatewayURL") else null
                convivaReporter.initConviva(context, gatewayURL, customerKey)
                convivaReporter.buildConvivaAnalytics(context)
                convivaReporter.onContentPlaybackStart(requireNotNull(convivaReporter.videoAnalytics), playerConfig, convivaOptions)
                convivaReporterList[playerID] = convivaReporter
            }
        }

        /**
         * Returns the ad layer's context only when the outermost player is a ComposablePlayer
         * wrapping an AdComposedPlayer; otherwise, and for unknown IDs, it returns null.
         */
        fun getPlayerContext(playerID: Int): PlayerContext? {
            return playerFor(playerID)?.let { player ->
                if (player is ComposablePlayer && player.composedPlayer is AdComposedPlayer) {
                    (player.composedPlayer as AdComposedPlayer).playerContext
                } else {
                    null
                }
            }
        }

        /**
         * Null until the first module's init runs, and replaced each time a new module is created.
         */
        @JvmStatic
        internal var instance: QpNxgPlayerModule? = null

        /**
         * Lets static callers reach the application context without holding a module reference.
         */
        internal val reactContext: ReactApplicationContext?
            get() = instance?.reactContext

        /**
         * Returns null when no module exists or the ID is not registered; a RuntimeException from
         * the lookup is printed and also turned into null.
         */
        @JvmStatic
        fun playerFor(playerId: Int): Player? {
            instance?.let {
                return try {
                    it.playerList[playerId]
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    null
                }
            }
            return null
        }
    }
}
