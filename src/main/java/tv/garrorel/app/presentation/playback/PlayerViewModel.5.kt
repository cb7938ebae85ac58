package tv.garrorel.app.presentation.playback

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.Delivery
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.KeyframeMetadata
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlatformAsset
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.network.model.Mar
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.isNumber

class PlayerViewModel(
    private val coroutineDispatcherIO: CoroutineDispatcher,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val iSystemPreferences: ISystemPreferences
) : ViewModel(), UserAuthorizationDelegate {

    private var isTrailer = false

    /**
     * Missing or non-numeric values fall back to 0L, so callers cannot tell an unset key from a
     * configured zero.
     */
    private suspend fun getPlaybackProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue() && isNumber()) toLong() else 0L }

    private suspend fun getPlaybackFloatProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue() && isNumber()) toFloat() else 0F }

    /**
     * Any stored value other than "true" (case ignored) reads as false, the same as a missing key.
     */
    suspend fun getPlaybackBooleanProperties(key: String) =
        getSavedSystemConfigurationParamUseCase.execute(key).run { if (hasValue()) toBoolean() else false }

    fun authorizeContent(contentAuthorizer: ContentAuthorizer, applicationContext: Context) {
        // A trailer request with no trailer ids plays the main resource instead. The main id must
        // be non-null here or this throws.
        val id = if (isTrailer && _resourceDomainModel.trailerIds.isNotEmpty()) _resourceDomainModel.trailerIds.first() else _resourceDomainModel.id!!
        val mimeType = MediaType.DASH
        // Only a non-trailer "channel" or "liveevent" is LIVE. Trailers are always VOD, even for
        // live channels.
        val consumptionType = if ((_resourceDomainModel.type == "channel" || _resourceDomainModel.type == "liveevent") && isTrailer.not()) {
            ConsumptionType.LIVE
        } else {
            ConsumptionType.VOD
        }
        // A null resource type is sent as an empty content type.
        val contentType = if (isTrailer) "trailer" else (_resourceDomainModel.type ?: "")

        val drmType = DrmType.WIDEVINE
        val deliveryType = Delivery.STREAMING
        // Must match the consumption type above: LIVE mode only for live consumption, otherwise
        // null.
        val playbackMode = if ((_resourceDomainModel.type == "channel" || _resourceDomainModel.type == "liveevent") && isTrailer.not()) {
            PlaybackMode.LIVE
        } else null

        val channel = PlatformAsset(id, mimeType, consumptionType, contentType, drmType, deliveryType, playbackMode = playbackMode)
        val map: HashMap<String, String> = HashMap()
        if (resourceDomainModel.purchaseType.equals("tvod", ignoreCase = true)) {
            // If the stored token is missing, the header is still sent, with an empty value.
            map["X-Tvod-Authorization"] = iSystemPreferences.getValue("tvod_token") ?: ""
        }
        // Authorization runs off the main thread. This ViewModel is passed as the
        // UserAuthorizationDelegate.
        viewModelScope.launch(coroutineDispatcherIO) {
            authorizeContentTask(contentAuthorizer, channel, map, this@PlayerViewModel, applicationContext)
        }
    }

    var contentAuthorizationToken: ContentAuthorizationToken? = null
    internal suspend fun setupKeyframes(keyframeMetadata: KeyframeMetadata, playerBuilder: PlayerBuilder) {
        // The sprite width is one tile width times the column count, e.g. 160 × 5 = 800.
        val url = getSavedSystemConfigurationParamUseCase.execute("imageResizeURL") +
                "/image/" + contentAuthorizationToken?.contentID + "/" +
                keyframeMetadata.genericName + "?width=" +
                keyframeMetadata.thumbnailWidth * keyframeMetadata.numberOfColumns
        val previewConfig = ThumbnailPreviewConfig(
            keyframeMetadata.numberOfColumns,
            keyframeMetadata.numberOfRows,
            keyframeMetadata.thumbnailHeight,
            keyframeMetadata.thumbnailWidth,
            (keyframeMetadata.thumbnailFrequency * 1000),
            true,
            false
        )
        playerBuilder.thumbnailPreviewProperties(
            url,
            2,
            previewConfig
        )
    }

    fun fetchEpisodes() {
        viewModelScope.launch {
            // Nothing is fetched unless both type and name are set.
            _resourceDomainModel.type?.let { sType ->
                _resourceDomainModel.name?.let { sName ->
                    getSeriesUseCase.execute(sName, sType).collect { result ->
                        when (result) {
                            is NetworkResult.Success -> {
                                result.data?.let {
                                    // An empty or missing result list keeps the previously
                                    // published episodes.
                                    if (it.result?.resource?.isNotEmpty() == true) {
                                        val listOfEpisodes = ArrayList<ResourceDomainModel>()
                                        for (item in it.result?.resource ?: emptyList()) {
                                            listOfEpisodes.add(item.mapToResourceDomainModel(it.result?.parent))
                                        }
                                        _seriesEpisodes.value = listOfEpisodes
                                    }
                                }
                            }
                            is NetworkResult.Failure -> Unit
                            NetworkResult.Loading -> Unit
                        }
                    }
                }
            }
        }
    }

    fun setData(resourceDomainModel: ResourceDomainModel) {
        viewModelScope.launch {
            // This finishes before getSimilar and isFreePreview run, so they run after the new
            // resource is set.
            withContext(this.coroutineContext) {
                setDataInBackground(resourceDomainModel)
            }
            getSimilar()
            isFreePreview()
        }
    }

    suspend fun getLocalizedMessage(key: String) = getLocalizedMessageUseCase.execute(key)

    suspend fun getWatchersCountValue() = getConfigurationParameter("watcherCountMinValue")

    val skipIntro: Mar?
        get() {
            if (isTrailer) return null
            _resourceDomainModel.skipMetadata?.forEach {
                // The first "skipintro" entry wins.
                if (it.t == "skipintro") return it
            }
            return null
        }
}
