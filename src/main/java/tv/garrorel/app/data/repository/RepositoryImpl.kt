package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IConfigData
import tv.garrorel.app.data.local.config.IEvergenContactResponse
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.ILanguageData
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.ILocationData
import tv.garrorel.app.data.local.config.IMainMenuData
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.data.maper.ContainerMapper
import tv.garrorel.app.data.maper.MainMenuDataMapper
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.DeviceActivationCodeModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.SeasonsModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.ConfigResponse
import tv.garrorel.app.network.model.Data
import tv.garrorel.app.network.model.DeviceActivationCodeResponse
import tv.garrorel.app.network.model.EpisodeResponse
import tv.garrorel.app.network.model.RecommendTilesResponse
import tv.garrorel.app.network.model.StoreFrontData

/**
 * Network results pass through the injected mappers, and some are also written to local stores
 * before being returned.
 */
class RepositoryImpl constructor(
    private val serviceApi: ServiceApi,
    private val configurationResponseMapper: Mapper<in ConfigResponse, out Map<String, ConfigResponse.Datum.Attr>>,
    private val catalogResponseDataToContainerDomainModelMapper: Mapper<in Data, out ContainerDomainModel>,
    private val episodeResponseDataToSeasonEpisodeModelMapper: ContainerMapper<in EpisodeResponse.Data, out SeasonsModel.Season.Episode>,
    private val fillContainersMapper: Mapper<in RecommendTilesResponse, out ArrayList<ResourceDomainModel>>,
    private val configData: IConfigData,
    private val locationData: ILocationData,
    private val iAuthToken: IAuthToken,
    private val iLanguage: ILanguageData,
    private val iSystemPreferences: ISystemPreferences,
    private val iLocalizedMessages: ILocalizedMessages,
    private val deviceActivationCodeResponseMapper: Mapper<in DeviceActivationCodeResponse, out DeviceActivationCodeModel>,
    private val iEvergentToken: IEvergentToken,
    private val iMainMenuData: IMainMenuData,
    private val mainMenuDataMapper: MainMenuDataMapper,
    private val iEvergenContactResponse: IEvergenContactResponse,
    private val contentDescriptionToResourceModelMapper: Mapper<in Cd, out ResourceDomainModel>,
    private val iProfile: IProfile
) : Repository {
    /**
     * The mapped map, not the raw response, is what gets persisted, and it is the same instance
     * returned to the caller. If persisting throws, the caller gets no configuration.
     */
    override suspend fun getConfiguration(device: String?, client: String?): Map<String, ConfigResponse.Datum.Attr> = configurationResponseMapper.map(serviceApi.getConfiguration(device, client)).also { configData.persistConfiguration(it) }

    /**
     * Menu items are saved from the first element of the response data only, before the response
     * is returned. An empty list makes first() throw NoSuchElementException, so the caller gets no
     * store front. An exception from saveMenuItems also stops the return.
     */
    override suspend fun getStoreFront(url: String?): StoreFrontData = serviceApi.getStoreFront(url).also { saveMenuItems(it.data.first(), iMainMenuData) }

}
