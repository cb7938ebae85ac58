package tv.garrorel.app.presentation.playback

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.media3.exoplayer.ExoPlayer
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.KeyframeMetadata
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.TrackVariantInfo
import java.util.Locale
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.amazon.FireTVLauncherWorkManager
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.utils.QPUtils
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class PlayerViewModel(
    private val iSystemPreferences: ISystemPreferences,
    internal val iNewRelic: INewRelicUtil,
    private val clevertap: IClevertap,
    private val iConvivaUtil: IConvivaUtil
) : ViewModel(),
    UserAuthorizationDelegate {

    /**
     * Held in seconds and refreshed by each progress call. Stream end and network change events
     * reuse the last stored values.
     */
    private var _currentTimeInWindow: Int = 0
    private var _currentWindowDuration: Int = 0
    private var _networkInfo: NetworkInformation? = null
    private var _streamInfo: StreamInformation? = null

    private var _variantInfo: TrackVariantInfo? = null

    var ccEnabled: Boolean = false

    /**
     * Kept in milliseconds, unlike the second-based fields above.
     */
    private var lastInprogressTime: Long = 0
    private var playedTillEnd: Boolean = false

    fun setAnaliticProgresTime(
        currentTimeInWindowMs: Long,
        currentWindowDurationMs: Long
    ) {

        // Truncates to whole seconds, so 1,999 ms becomes 1. NewRelic events read these second
        // values, while CleverTap gets the raw milliseconds.
        _currentTimeInWindow = (currentTimeInWindowMs / 1000).toInt()// in sec
        _currentWindowDuration = (currentWindowDurationMs / 1000).toInt()// in sec

        // Integer division truncates, so 30,000 of 120,000 ms gives 25 but 24,999 of 100,000 gives
        // 24. A zero duration throws ArithmeticException.
        var percent: Long = (100 * currentTimeInWindowMs) / currentWindowDurationMs
        lastInprogressTime = currentTimeInWindowMs
        iNewRelic.playbackInprogressEvent(
            _resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )

        // Sent on every progress call, whatever the percent.
        clevertap.onWatched(
            playbackURL = _resourceDomainModel.playbackURL,
            streamType = _resourceDomainModel.type,
            mediaName = _resourceDomainModel.name,
            bitRate = _networkInfo?.observedBandwidth,
            freeMedia = _resourceDomainModel.isFreeContent,
            genre = _resourceDomainModel.contentGenre.joinToString(","),

            rating = 0,
            date_time = "",
            cast = _resourceDomainModel.cast.map { _resourceDomainModel.name }.joinToString(","),
            timePlayed = currentTimeInWindowMs,
            timeBuffered = 0,
            mediaLength = currentWindowDurationMs,
            directors = _resourceDomainModel.directors.map { _resourceDomainModel.name }
                .joinToString(","),
            progressPercentage = 0,
            favourite = false,
            downloadsize = _streamInfo?.bufferedRange?.duration,
            _percents = 0,
            season_number = _resourceDomainModel.seasonNumber,
            movieCatalogId = 0,
            episode_number = _resourceDomainModel.episodeInt,
            isClosedCaption = ccEnabled,
            seriesId = "",
        )

        // Milestone progress points send an extra event carrying the percentage
        if (percent == 0L || percent == 25L || percent == 50L || percent == 80L || percent == 100L) {
            // This is sent on top of the regular event above, so a milestone call sends two
            // events. This one carries the percent, with rating, date and catalog id as null
            // instead of 0 or empty.
            clevertap.onWatched(
                playbackURL = _resourceDomainModel.playbackURL,
                streamType = _resourceDomainModel.type,
                mediaName = _resourceDomainModel.name,
                bitRate = _networkInfo?.observedBandwidth,
                freeMedia = _resourceDomainModel.isFreeContent,
                genre = _resourceDomainModel.contentGenre.joinToString(","),

                rating = null,
                date_time = null,
                cast = _resourceDomainModel.cast.map { _resourceDomainModel.name }
                    .joinToString(","),
                timePlayed = currentTimeInWindowMs,
                timeBuffered = 0,
                mediaLength = currentWindowDurationMs,
                directors = _resourceDomainModel.directors.map { _resourceDomainModel.name }
                    .joinToString(","),
                progressPercentage = 0,
                favourite = false,
                downloadsize = _streamInfo?.bufferedRange?.duration,
                _percents = percent.toInt(),
                season_number = _resourceDomainModel.seasonNumber,
                movieCatalogId = null,
                episode_number = _resourceDomainModel.episodeInt,
                isClosedCaption = ccEnabled,
                seriesId = ""
            )
        }
    }

    fun setAnaliticStreamEnd() {
        iNewRelic.playbackCompleteEvent(
            _resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
        // Set only after the completion event has been sent.
        playedTillEnd = true

    }

    fun setAnaliticActiveTrackVariantChanged(variantInfo: TrackVariantInfo) {
        if (variantInfo.type == TrackVariantInfo.Type.AUDIO) {
            // The display name uses the device's default locale, so "en" shows as "English" on an
            // English device. An unknown code comes back as the code itself.
            _resourceDomainModel.audioLanguage = variantInfo.languageCode
            _resourceDomainModel.originalLanguage =
                Locale(
                    variantInfo.languageCode
                ).displayLanguage
        }
        // Any type other than AUDIO or TEXT leaves the language fields unchanged, but the change
        // event is still sent.
        if (variantInfo.type == TrackVariantInfo.Type.TEXT) {
            _resourceDomainModel.subtitleLanguage =
                variantInfo.languageCode
            _resourceDomainModel.subtitle =
                Locale(variantInfo.languageCode).displayLanguage

        }
        iNewRelic.playbackVariantChangeEvent(_resourceDomainModel)
        // Stored after the event, so the event only sees the language fields updated above.
        _variantInfo = variantInfo

    }

    fun setAnaliticSubtitle() {
        iNewRelic.playbackSubtitleLanguageChangeEvent(_resourceDomainModel)
    }

    fun setAnaliticalConnectionChange() {
        iNewRelic.networkChangeEvent(
            _resourceDomainModel,
            _currentWindowDuration
        )
    }

    fun setAnaliticalError(error: Error) {
        iNewRelic.error(error, resourceDomainModel)
        clevertap.onMediaError(
            error = error.internalError?.errorMessage,
            code = error.errorMessage,
            source = _resourceDomainModel.name,
            freeMedia = _resourceDomainModel.isFreeContent
        )
    }

    fun setAnaliticSkipIntroBtn() {
        clevertap.onSkipIntro(
            mediaId = _resourceDomainModel.id,
            mediaName = _resourceDomainModel.name,
            mediaConten = _resourceDomainModel.localizedName
        )
    }

    fun setAnaliticSkipCreditBtn() {
    }

    /**
     * Any platform media type other than DASH, HLS or Smooth Streaming becomes OTHER.
     */
    internal fun toPlatformMediaType(mediaType: com.ixletor.vstb7.platform.model.MediaType): com.ixletor.vstb7.player.model.MediaType {
        return when (mediaType) {
            com.ixletor.vstb7.platform.model.MediaType.DASH -> com.ixletor.vstb7.player.model.MediaType.DASH
            com.ixletor.vstb7.platform.model.MediaType.HLS -> com.ixletor.vstb7.player.model.MediaType.HLS
            com.ixletor.vstb7.platform.model.MediaType.SMOOTH_STREAMING -> com.ixletor.vstb7.player.model.MediaType.SMOOTH_STREAMING
            else -> com.ixletor.vstb7.player.model.MediaType.OTHER
        }
    }

    /**
     * Any DRM type other than Widevine, PlayReady or NONE falls through to CLEARKEY.
     */
    internal fun toPlatformDrmsceme(drmType: DrmType): DRMScheme {
        return when (drmType) {
            com.ixletor.vstb7.platform.model.DrmType.WIDEVINE -> DRMScheme.WIDEVINE
            com.ixletor.vstb7.platform.model.DrmType.PLAYREADY -> DRMScheme.PLAYREADY

            com.ixletor.vstb7.platform.model.DrmType.NONE -> DRMScheme.NONE

            else -> DRMScheme.CLEARKEY

        }
    }

    /**
     * An inner class, so each instance keeps a reference to this view model.
     */
    inner class MoviePlayerData(

        val contentUrl: String,

        val type: com.ixletor.vstb7.player.model.MediaType,

        val drmScheme: DRMScheme,

        val licenseUrl: String?,

        val offset: Long,

        val keyframeMetadata: KeyframeMetadata?,

        val heartBeatToken: String?
    )

    fun setAnaliticPlaybackAudioLanguageChange() {
        iNewRelic.playbackAudioLanguageChangeEvent(resourceDomainModel)
    }

    fun notifyAmazonLauncher(applicationContext: Context, deepLinkUrl: String) {
        // Does nothing on devices other than Fire TV.
        if (QPUtils.isFireTV()) {
            val inputMap = HashMap<String, Any>()
            // The deep link is handed to the worker under this key.
            inputMap["amazon.intent.extra.DATA_EXTRA_NAME"] = deepLinkUrl
            val inputData = Data.Builder().putAll(inputMap).build()
            val workerRequest = OneTimeWorkRequest.Builder(FireTVLauncherWorkManager::class.java)
                .setInputData(inputData)
                .build()
            // Queued as one-time work, so each call enqueues a separate request.
            WorkManager.getInstance(applicationContext).enqueue(workerRequest)
        }

    }

    fun formDeepLinkURL(duration: Long): String {
        // Type, name and duration are joined with "/" and not encoded, so a name containing "/"
        // adds path segments.
        return "https://tvapp.example/player/" + _resourceDomainModel.type + "/" + _resourceDomainModel.name + "/" + duration
    }

    fun setStartActivityTime(currentTimeMillis: Long) {
        iNewRelic.setTimeToStartPlayerActivity(currentTimeMillis)
    }

    fun cleanupConviva() {
        iConvivaUtil.cleanupConvivaSession()
    }

    fun clearConviva() {
        iConvivaUtil.clearConviva()
    }

    fun triggerConvivaErrorCapture(error: Error) {
        iConvivaUtil.recordPlaybackError(error.errorMessage, error)
    }

    fun triggerConvivaRecordstate(state: PlaybackState) {
        iConvivaUtil.recordPlaybackState(state)
    }

    fun triggerConvivaRecordBufferState(state: BufferingState, isAdPlaying: Boolean) {
        // Ad buffering is reported apart from content buffering, so the two are tracked
        // separately.
        if (isAdPlaying) iConvivaUtil.recordAdBufferingState(state)
        else iConvivaUtil.recordBufferingState(state)
    }

    fun triggerConvivaRecordAdstate(state: PlaybackState) {
        iConvivaUtil.recordAdPlaybackState(state)
    }

    fun triggerConvivaAdBreakStart(isSSAI: Boolean) {
        iConvivaUtil.recordAdBreakStart(isSSAI)
    }

    fun triggerConvivaAdBreakEnd() {
        iConvivaUtil.recordAdBreakEnd()
    }

    fun triggerConvivaRecordAdStart(
        bitRate: Int?, adInfo: AdInfo, resourceDomainModel: ResourceDomainModel
    ) {
        iConvivaUtil.recordAdStart(bitRate, adInfo, resourceDomainModel)
    }

    fun triggerConvivaRecordAdEnd() {
        iConvivaUtil.recordAdEnd()
    }

    fun triggerConvivaRecordAdError(error: Error) {
        iConvivaUtil.recordAdError(error)
    }

    fun initConvivaSession(context: Context) {
        // The SDK is set up only once, but an analytics instance is created on every call.
        if (!iConvivaUtil.isInitalized()) {
            iConvivaUtil.init(context)
        }
        iConvivaUtil.initConvivaAnalyticsInstance(context)
    }

    fun initialiseConvivaSession(context: Context) {
        initConvivaSession(context)
        // The session must exist before the start event is sent, hence this order.
        sendConvivaStartEvent()
    }

    fun setPlayerToConviva(exoPlayer: ExoPlayer) {
        iConvivaUtil.setPlayer(exoPlayer)
    }

    /**
     * Returns the stored user token through the callback.
     *
     * @param callback Callback that expects a [UserAuthorizationData] or a [Error].
     */
    override fun fetchUserAuthorizationToken(callback: Callback<UserAuthorizationData, Error>) {
        val token = if (hasValue(iSystemPreferences.getValue("ever_token_x")))
            iSystemPreferences.getValue("ever_token_x") ?: ""
        else iSystemPreferences.getValue("ever_token_x") ?: ""
        // A missing token is passed on as an empty string and never as an error.
        callback.complete(UserAuthorizationData(token), null)
    }

    private fun setAnalyticsData() {
    }
}
