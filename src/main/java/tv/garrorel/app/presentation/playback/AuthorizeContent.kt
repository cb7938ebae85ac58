/*
 * Requests playback authorization for an asset and routes the outcome into the player view model.
 * On success it stores the token, builds the player data, fills the resource domain model and
 * posts both to observers. On failure it either re-runs platform authorization or emits the error.
 * The prepared event is reported afterwards in either case.
 */
package tv.garrorel.app.presentation.playback

import android.content.Context
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.model.PlatformAsset
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth

internal suspend fun PlayerViewModel.authorizeContent(
    authorizer: ContentAuthorizer,
    asset: PlatformAsset,
    headers: HashMap<String, String>,
    applicationContext: Context
) {
    val contentAuthorization = authorizer.authorizePlayback(asset, headers)
    when (contentAuthorization) {
        is Result.Success -> {
            // The token is kept on the view model as well as posted, because postValue delivers to
            // observers later.
            contentAuthorizationToken = contentAuthorization.value
            _contentAuth.postValue(contentAuthorizationToken)

            // Media type and DRM scheme are converted to player types, while offsetM is passed
            // through from the view model unchanged.
            val movieData = MoviePlayerData(
                contentAuthorization.value.contentURL,
                toPlatformMediaType(contentAuthorization.value.mediaType),
                toPlatformDrmsceme(contentAuthorization.value.drmType),
                contentAuthorization.value.licenseURL,
                offsetM,
                contentAuthorization.value.keyframeMetadata,
                contentAuthorization.value.heartbeatToken,
            )
            _resourceDomainModel.playbackURL = contentAuthorization.value.contentURL
            _resourceDomainModel.drmType = contentAuthorization.value.drmType.name
            // A missing stream ID is stored as an empty string, not null.
            _resourceDomainModel.streamId = contentAuthorization.value.streamID ?: ""
            _movieData.postValue(movieData)
            _showLoading.postValue(false)
        }

        is Result.Failure -> {
            // Known auth errors trigger a platform re-authorization instead of surfacing the error
            if (PlayerAuth.errorList.contains(contentAuthorization.value.internalError?.errorCode ?: contentAuthorization.value.errorCode) || contentAuthorization.value.errorMessage == "Invalid X-Authorization") {
                // On this path no error is emitted, so observers only see loading cleared.
                retryPlatformAuth(applicationContext)
            } else {
                _error.emit(contentAuthorization.value.internalError)
            }
            _showLoading.postValue(false)
        }
    }
    // Runs after both branches, so the prepared event is reported even when authorization failed.
    iNewRelic.playbackPreparedEvent(resourceDomainModel)
}
