/*
 * Turns a content type and name into a SeasonsModel, delivered as a flow that emits LoadingState
 * and then one Success or Error. Language, region and the metadata base URL come from other use
 * cases. The repository is then called in order for the series, its seasons, and one episodes
 * request per season, because each URL needs the id found in the step before. All of it runs on
 * the injected IO dispatcher through flowOn.
 */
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
 * Looks the series up by type and name, then loads its seasons and each season's episodes and
 * maps them to a SeasonsModel.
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
        emit(NetworkResult.LoadingState)
        // Any exception here, including an unknown series, ends in the generic Error below.
        kotlin.runCatching {
            val contentLanguage = getContentLanguageUseCase.execute() ?: ""
            // The viewing language drives the episode request and the season title, while the
            // content language drives the series and season lookups.
            val viewingLanguage = getViewingLanguageUseCase.execute()
            val region = getRegionUseCase.execute()
            val vodMetaDataUrl = getSavedSystemConfigurationParamUseCase.execute("vodMetaDataURL")
            val series = repository.getContentById(
                "$vodMetaDataUrl/content/urn/resource/catalog/$contentType/$movieName",
                region, contentLanguage, "androidtv", "pldt-plive-mobile"
            )
            val seriesId = series!!.id!!
            val seasons = repository.getSeasons(
                "$vodMetaDataUrl/content/series/$seriesId/seasons",
                1, 100, region, contentLanguage, "androidtv", "pldt-plive-mobile"
            )
            // Null season data yields an empty season list. Episode requests run one after another
            // inside map, so three seasons mean three extra calls, and one failing call turns the
            // whole result into Error.
            SeasonsModel(seriesId, seasons.data.orEmpty().map { season ->
                val episodes = repository.getPaginatedEpisodes(
                    "$vodMetaDataUrl/content/series/$seriesId/episodes", season.id ?: "",
                    1, 100, region, viewingLanguage, "androidtv", "pldt-plive-mobile", ""
                ).second
                // A missing season number becomes 0, and the title is the lon entry whose lang
                // matches the viewing language, or empty when none does.
                SeasonsModel.Season(
                    season.snum ?: 0, season.id ?: "",
                    season.lon?.find { it.lang == viewingLanguage }?.n ?: "", episodes.toMutableList()
                )
            }.toMutableList())
        }.onSuccess {
            emit(NetworkResult.Success(it))
        }.onFailure {
            emit(NetworkResult.Error("Somthing went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)

    /**
     * Gathers the sp SKUs of each ent entry with prd plive whose con equals the stored
     * user_location or all. For example, of two plive entries with con all and con set to another
     * location, only the first adds its SKUs. Null data gives an empty list.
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
