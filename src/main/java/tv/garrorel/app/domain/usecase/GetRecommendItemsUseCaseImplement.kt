/*
 * Builds recommendation requests and exposes their outcome as flows of loading, success or error
 * states. execute gathers the region, content language and profile id.
 * createQueryPopularAndMoreLikeThisContent then fills a stored Base64 query template with them and
 * re-encodes it, and the repository fetches tiles from the configured recommend URL. loadDummyData
 * follows the same emit order without building a query. Both flows run their upstream work on the
 * injected IO dispatcher.
 */
package tv.garrorel.app.domain.usecase

import com.google.android.gms.common.util.Base64Utils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository

class GetRecommendItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
    val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase
) : GetRecommendItemsUseCase {

    override fun execute(
        recommendationType: RecommendationType,
        providerName: String?,
        id: String?,
        type: String?,
        contentGenreList: ArrayList<String>?
    ): Flow<NetworkResult<ArrayList<ResourceDomainModel>>> = flow {
        // Loading is emitted before any lookup, so collectors see it even when a later step fails.
        emit(NetworkResult.LoadingState)
        val region = getRegionUseCase.execute()
        // A missing language or profile id becomes an empty string, so its placeholder is replaced
        // with nothing rather than left in the query.
        val contentLang = getContentLanguageUseCase.execute()?: ""
        val profileId = getSelectedProfileIdUseCase.execute()?: ""

        // The config lookups, template decoding and network call sit inside runCatching, so their
        // exceptions become an Error emission; the three lookups above are outside it.
        val result = runCatching {
            // The configured base value has "/recommend/lookup" appended to form the request URL.
            val urlValue = "${getSavedSystemConfigurationParamUseCase.execute("recommendURL")}/recommend/lookup"
            val queryValue = createQueryPopularAndMoreLikeThisContent(
                recommendationType,
                providerName,
                id,
                type,
                contentGenreList,
                profileId,
                region,
                contentLang
            )
            repository.getRecommendTiles(urlValue, queryValue)
        }
        result
            .onSuccess { emit(NetworkResult.Success(it)) }
            .onFailure {
                // A throwable with no message falls back to the fixed text.
                emit(NetworkResult.Error(it.message ?: "Something went wrong"))
            }
    }.flowOn(coroutineDispatcherIO)

    override fun loadDummyData(url: String): Flow<NetworkResult<List<ResourceDomainModel>>> =
        flow {
            emit(NetworkResult.LoadingState)
            val result = runCatching {
                repository.getDummyContentListByIds(url, "example-app-mobile")
            }
            result
                .onSuccess { emit(NetworkResult.Success(it.filterNotNull())) }
                .onFailure { emit(NetworkResult.Error(it.message ?: "Something went wrong")) }
        }.flowOn(coroutineDispatcherIO)

    suspend fun createQueryPopularAndMoreLikeThisContent(
        recommendationType: RecommendationType,
        providerName: String? = null,
        id: String? = null,
        type: String? = null,
        contentGenreList: ArrayList<String>? = null,
        profileId: String? = null,
        region: String,
        contentLang: String
    ): String {
        // Each recommendation type selects the config key whose value is the Base64-encoded
        // template for that query.
        val templateName = when (recommendationType) {
            RecommendationType.MoreLikeThis -> "moreLikeThisTemplate"
            RecommendationType.MostPopular -> "popularShowsTemplate"
            RecommendationType.BecauseYouWatched -> "becauseUseWatchedTemplate"
        }

        var popularAndMoreLikeThisQueryBase64Urldecode = Base64Utils.decode(
            getSavedSystemConfigurationParamUseCase.execute(
                templateName

            )
        ).toString(Charsets.UTF_8)

        // Each replacement runs only for a non-null argument, so a null argument leaves its
        // placeholder token in the query unchanged.
        id?.also {
            popularAndMoreLikeThisQueryBase64Urldecode =
                popularAndMoreLikeThisQueryBase64Urldecode.replace("%id%", it)
        }

        providerName?.also {
            popularAndMoreLikeThisQueryBase64Urldecode =
                popularAndMoreLikeThisQueryBase64Urldecode.replace("%pn%", it.toString())
        }

        type?.also {
            popularAndMoreLikeThisQueryBase64Urldecode =
                popularAndMoreLikeThisQueryBase64Urldecode.replace("%cty%", it)
        }

        // An empty list also leaves %log% in place. joinToString separates entries with ", ", so
        // ["drama", "comedy"] becomes "drama, comedy".
        contentGenreList?.also {
            if (it.isNotEmpty())
                popularAndMoreLikeThisQueryBase64Urldecode =
                    popularAndMoreLikeThisQueryBase64Urldecode.replace("%log%", it.joinToString())
        }

        profileId?.also {
            popularAndMoreLikeThisQueryBase64Urldecode =
                popularAndMoreLikeThisQueryBase64Urldecode.replace("%profileid%", it)
        }

        // The device type, region and catalogue type are replaced on every call, whatever the
        // other arguments are.
        popularAndMoreLikeThisQueryBase64Urldecode =
            popularAndMoreLikeThisQueryBase64Urldecode.replace("%deviceType%", "androidtv")

        popularAndMoreLikeThisQueryBase64Urldecode = popularAndMoreLikeThisQueryBase64Urldecode.replace("%region%", region)

        popularAndMoreLikeThisQueryBase64Urldecode = popularAndMoreLikeThisQueryBase64Urldecode.replace("%cataloguetype%", contentLang)

        // The filled query is re-encoded with UTF-8 bytes, matching the decode step, and the
        // URL-safe alphabet lets it travel in a request.
        return Base64Utils.encodeUrlSafe(popularAndMoreLikeThisQueryBase64Urldecode.toByteArray())
    }

}
