package tv.garrorel.app.presentation.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.player.info.playback.NetworkInformation
import com.ixletor.vstb7.player.info.playback.StreamInformation
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.model.SeekingState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.RecommendationType
import tv.garrorel.app.presentation.conviva.IConvivaUtil
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

/**
 * Turns player state reports into New Relic events and builds the Conviva start metadata for the
 * current resource. Repeated reports of an unchanged state send nothing.
 */
class PlayerViewModel : ViewModel(), UserAuthorizationDelegate {

    private lateinit var getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
    private lateinit var getRecommendItemsUseCase: GetRecommendItemsUseCase

    internal lateinit var iNewRelic: INewRelicUtil
    private lateinit var iConvivaUtil: IConvivaUtil

    /**
     * Each counter swallows the first buffering transition in its direction. Only later
     * transitions send start or end events.
     */
    private var countStart = 0
    private var countEnd = 0

    /**
     * A STARTED state while this is set counts as a resume, not a fresh start.
     */
    private var playedTillEnd = false

    private var _latestPlaybackState: PlaybackState? = null
    private var _latestBufferingState: BufferingState? = null
    private var _latestSeekingState: SeekingState? = null

    private var _currentTimeInWindow = 0
    private var _currentWindowDuration = 0

    private var _networkInfo: NetworkInformation? = null
    private var _streamInfo: StreamInformation? = null

    private lateinit var _movieData: MutableLiveData<MoviePlayerData>

    private var isTrailer = false

    private lateinit var _upNextItem: MutableLiveData<ResourceDomainModel>

    private lateinit var _showParentPinDialogForResource: MutableSharedFlow<ResourceDomainModel>

    val showParentPinDialogForResource: SharedFlow<ResourceDomainModel>
        get() = _showParentPinDialogForResource

    fun getCardImageUrl(id: String, aspectRatio: String, width: Int): String? {
        var cardImageUrl: String? = null
        viewModelScope.launch {
            cardImageUrl = getImageHostUrl() + "$id/$aspectRatio/$width"
        }
        return cardImageUrl
    }

    private fun getSimilar() {
        viewModelScope.launch {
            if (_resourceDomainModel.type == "movie") {
                getRecommendItemsUseCase.execute(
                    RecommendationType.MoreLikeThis,
                    _resourceDomainModel.providerName,
                    _resourceDomainModel.id,
                    _resourceDomainModel.type,
                    _resourceDomainModel.contentGenre,
                ).collect { }
            }
        }
    }

    val isPreview: Boolean
        get() = isTrailer

    val isFreePreview: Boolean
        get() = _resourceDomainModel.freePreview != null


    internal suspend fun getConfigurationParameter(key: String): String {
        return getSavedSystemConfigurationParamUseCase.execute(key)
    }

    /**
     * Joins the configured "imageResizeURL" with "/image/". Callers then add
     * "id/aspectRatio/width", giving for example "<host>/image/abc/16x9/320".
     */
    suspend fun getImageHostUrl(): String {
        val builder = StringBuilder()
        builder.append(getConfigurationParameter("imageResizeURL"))
        builder.append("/image/")
        return builder.toString()
    }

    /**
     * Clearing the flag first means the chosen item's STARTED state is reported as a start, not a
     * resume.
     */
    fun onUpnextClick(domainModel: ResourceDomainModel) {
        playedTillEnd = false
        continueSubscriptionDialogOrPlayItem(domainModel)
    }

    fun upNextItemCancel() {
        // postValue can be called from any thread. Observers get the null later, on the main
        // thread.
        _upNextItem.postValue(null)
    }

    private var _pause = false

    fun get_pause(): Boolean {
        return _pause
    }

    fun set_pause(value: Boolean) {
        _pause = value
    }

    val latestPlaybackState: PlaybackState?
        get() = _latestPlaybackState

    val latestBufferingState: BufferingState?
        get() = _latestBufferingState

    val latestSeekingState: SeekingState?
        get() = _latestSeekingState
    /** Event Implementation */


    fun playerState(
        playbackState: PlaybackState,
        bufferingState: BufferingState,
        seekingState: SeekingState,
        isActivityRunning: Boolean=true
    ) {
        //Playback state
        if (_latestPlaybackState != playbackState) {
            // Playback events fire only on a change of state. Two PAUSED reports in a row send a
            // single pause event.
            _latestPlaybackState = playbackState
            when (playbackState) {
                PlaybackState.STARTED -> {
                    // After a pause, or when playedTillEnd is set, STARTED sends a resume event
                    // and clears both flags. Otherwise it sends a start event.
                    if (_pause || playedTillEnd) {
                        _pause = false
                        playedTillEnd = false
                        triggerPlaybackResumeEvent(_resourceDomainModel)
                    } else {
                        triggerPlaybackStartEvent(_resourceDomainModel)
                    }
                }
                PlaybackState.PAUSED -> {
                    // A pause reported while the activity is not running sends no event and leaves
                    // _pause unset. The next STARTED is then reported as a start.
                    if (isActivityRunning) {
                        _pause = true
                        triggerPlaybackPauseEvent(_resourceDomainModel)
                    }
                }
                PlaybackState.STOPPING -> {
                    // Both flags are cleared so that a later STARTED counts as a new start.
                    _pause = false
                    playedTillEnd = false
                    triggerPlaybackStopEvent(_resourceDomainModel)
                }
                else -> {}
            }
        }

        //Buffering state
        when (_latestBufferingState) {
            bufferingState -> {}
            // The first buffering state seen is only stored and sends no event.
            null -> {
                _latestBufferingState = bufferingState
            }
            else -> {
                _latestBufferingState = bufferingState
                when (bufferingState) {
                    BufferingState.ACTIVE -> {
                        // The first ACTIVE after that only bumps countStart. From the second one
                        // on, each sends a buffer start event.
                        if (this.countStart > 0) {
                            triggerPlaybackBufferStart(_resourceDomainModel)
                        } else {
                            this.countStart++
                        }
                    }
                    BufferingState.INACTIVE -> {
                        // Same rule for buffer end: the first INACTIVE transition is counted, not
                        // reported.
                        if (this.countEnd > 0) {
                            triggerPlaybackBufferEnd(_resourceDomainModel)
                        } else {
                            this.countEnd++
                        }
                    }
                }
            }
        }

        //SeekingState state
        when (_latestSeekingState) {
            seekingState -> {}
            // The first seeking state seen is only stored. Seek start and complete events follow
            // only later changes.
            null -> {
                _latestSeekingState = seekingState
            }
            else -> {
                _latestSeekingState = seekingState
                when (seekingState) {
                    SeekingState.ACTIVE -> {
                        triggerPlaybackSeekStart(_resourceDomainModel)
                    }
                    SeekingState.INACTIVE -> {
                        triggerPlaybackSeekCompleteEvent(_resourceDomainModel)
                    }
                }
            }
        }
    }

    /** Conviva implementation event    */

    fun setPlaybackStartedTime() {
        iNewRelic.setTimeToPlayerStartedSec(System.currentTimeMillis())
    }

    fun sendConvivaStartEvent(updateMetadata: Boolean = false) {
        triggerConvivaStartEvent(_resourceDomainModel, updateMetadata)
    }

    private fun triggerConvivaStartEvent(resourceDomainModel: ResourceDomainModel, updateMetadata: Boolean = false) {
        // Only "channel" and "liveevent" count as live. Any other type, including null, is
        // reported as VOD.
        val isLive = resourceDomainModel.type == "channel" || resourceDomainModel.type == "liveevent"

        val convivaMap = HashMap<String, Any?>()
        // Missing values are sent as "NA" rather than null. episodeNumber and seasonNumber are
        // passed through as they are and may be null.
        convivaMap["Conviva.streamUrl"] = _movieData?.value?.contentUrl ?: "NA"
        convivaMap["Conviva.assetName"] = resourceDomainModel.localizedName ?: "NA"
        convivaMap["Conviva.isLive"] = isLive
        convivaMap["Conviva.playerName"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.affiliate"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.id"] = resourceDomainModel.id
        convivaMap["c3.cm.name"] = "Demo Streaming Android TV"
        convivaMap["c3.cm.channel"] = if (isLive) resourceDomainModel.localizedName else "NA"
        convivaMap["c3.cm.contentType"] = if (isLive) "LIVE" else "VOD"
        convivaMap["c3.cm.episodeNumber"] = resourceDomainModel.episodeInt
        convivaMap["c3.cm.showTitle"] = resourceDomainModel.localizedName ?: "NA"
        convivaMap["c3.cm.categoryType"] = resourceDomainModel.type ?: "NA"
        convivaMap["c3.cm.seasonNumber"] = resourceDomainModel.seasonNumber
        convivaMap["contentLength"] = if (isLive) "NA" else resourceDomainModel.runningTime
        convivaMap["c3.cm.seriesName"] = resourceDomainModel.localizedSeriesTitle ?: "NA"
        // Uses the first genre, or "NA" when the list is empty.
        convivaMap["c3.cm.genre"] =  if (resourceDomainModel.contentGenre.size >= 1) resourceDomainModel.contentGenre[0] else "NA"
        // An empty genre list gives an empty string here, not "NA".
        convivaMap["c3.cm.genreList"] = resourceDomainModel.contentGenre.joinToString(",")
        convivaMap["c3.cm.brand"] = "Demo Streaming Android TV"
        iConvivaUtil.triggerConvivaPlaybackStartEvent(convivaMap, updateMetadata)
    }

    /** New Relic implementation event  */
    private fun triggerPlaybackSeekCompleteEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackSeekCompleteEvent(
            this.resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackSeekStart(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackSeekStartEvent(
            this.resourceDomainModel,
            _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackBufferEnd(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackBufferingEndEvent(this.resourceDomainModel)
    }

    private fun triggerPlaybackBufferStart(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackBufferingStartEvent(this.resourceDomainModel)
    }

    private fun triggerPlaybackPauseEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackPausedEvent(
            this.resourceDomainModel, _currentWindowDuration,
            _currentTimeInWindow
        )
    }

    private fun triggerPlaybackStartEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackStartedEvent(_resourceDomainModel)
    }

    private fun triggerPlaybackResumeEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackResumedEvent(_resourceDomainModel)
    }

    private fun triggerPlaybackStopEvent(resourceDomainModel: ResourceDomainModel) {
        iNewRelic.playbackStoppedEvent(
            _resourceDomainModel, _currentWindowDuration, _currentTimeInWindow
        )
    }

    fun setAnaliticNetworcInfo(networkInfo: NetworkInformation) {
        _networkInfo = networkInfo
    }

    fun setAnaliticStreamInfo(streamInfo: StreamInformation) {
        _streamInfo = streamInfo
    }

    fun setCurrentWindowDuration(currentWindowDurationMs: Long) {
        // Milliseconds become whole seconds, truncated toward zero. For example, 5999 ms gives 5
        // and 999 ms gives 0.
        _currentWindowDuration = (currentWindowDurationMs / 1000).toInt()
    }

}
