package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EpisodeResponse

/**
 * Searches for the title, then loads episode detail for the first match and maps it to a
 * SeasonsModel.
 */
class GetSeriesUseCaseImpl(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getRegionUseCase: GetRegionUseCase,
    val getContentLanguageUseCase: GetContentLanguageUseCase,
    val getViewingLanguageUseCase: GetViewingLanguageUseCase,
    val iSystemPreferences: ISystemPreferences
) : GetSeriesUseCase {
    override fun execute(
        movieName: String,
        contentType: String,
    ): Flow<NetworkResult<SeasonsModel>> = flow {
        // Loading is emitted before any lookup, so collectors always see it first.
        emit(NetworkResult.LoadingState)
        // Any exception here, including a missing SSO value hit by !! or an empty series or
        // entries list, ends in the generic Error below.
        kotlin.runCatching {
            val contentLanguage = getContentLanguageUseCase.execute()
            val viewingLanguage = getViewingLanguageUseCase.execute()
            val region = getRegionUseCase.execute()
            val configuration = getSavedSystemConfigurationParamUseCase.execute("espasyoURL")
            val uri = "${configuration}search/websearch?q=$movieName&type=${contentType}&b2b=TVAPP&dt=androidtv&tb=${
                iSystemPreferences.getValue(
                    SystemConfigurationConstants.CHANNEL_PARTNER_ID
                )
            }&trans=pilipinaslive&cl=$contentLanguage&vl=$viewingLanguage&reg=$region"
            LogUtils.d("GetSeries", "GetSeriesuseCase:$uri")
            val response = repository.searchMovie(uri,
                        mapOf("x-nise-sso-token" to iSystemPreferences.getValue(SharedPreferenceKey.NISE_SSO_HEADER_KEY) !!,
                        "x-nise-sso-id" to iSystemPreferences.getValue(SharedPreferenceKey.NISE_SSO_VALUE)!!),)
            // Only the first entry of the first series is used; its film value keys the detail
            // request.
            val film = response.series[0].entries[0].icon.film
            val subUri = "${configuration}detail/movie?film=${film}&dt=androidtv&client=pldt-plive-mobile"
            val responed = repository.getEpisodes(
                subUri,
                mapOf("x-nise-sso-token" to iSystemPreferences.getValue(SharedPreferenceKey.NISE_SSO_HEADER_KEY) !!,
                    "x-nise-sso-id" to iSystemPreferences.getValue(SharedPreferenceKey.NISE_SSO_VALUE)!!),
            )
            responed
        }.onSuccess {
            it.data?.ent?.let {
                it.forEach {
                    LogUtils.e("Series", "${it.sp}")
                }
            }
            // Success needs both the entitlement list and a built UI model; if either is null, the
            // fallback Error below is emitted.
            it.data?.let { data -> prepareEntitlements(data) }?.let { it2 ->
                LogUtils.e("Series", "${it2.firstOrNull()}")
                it.data?.ent?.let { it3 -> prepareUIModel(it3[0].ent, it2) }?.let { it4 ->
                    emit(
                        NetworkResult.Success(
                            it4
                        )
                    )
                    // Returns so the fallback Error is not emitted after Success.
                    return@onSuccess
                }
            }
            emit(NetworkResult.Error("Somthing went wrong"))
        }.onFailure {
            emit(NetworkResult.Error("Somthing went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)

    /**
     * Gathers sp values from ent items with prd "plive" whose con equals the stored user_location
     * or is "all". Null data gives an empty list.
     */
    private fun prepareEntitlements(data: EpisodeResponse.Data?): ArrayList<String> {
        val scheduleProductSKU = ArrayList<String>()
        if (data == null)return scheduleProductSKU
        data.ent.filter {
            it.prd == "plive" && (it.con == iSystemPreferences.getValue("user_location") || it.con=="all")
        }.forEach {entContent->
            scheduleProductSKU.addAll(entContent.sp)
        }
        return scheduleProductSKU
    }
}
