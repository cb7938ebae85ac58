package tv.garrorel.app.data.repository

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.ILocalizedMessages
import tv.garrorel.app.data.local.config.IMainMenuData
import tv.garrorel.app.data.maper.MainMenuDataMapper
import tv.garrorel.app.data.maper.Mapper
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.BookmarkListResponse
import tv.garrorel.app.network.model.BookmarkResponse
import tv.garrorel.app.network.model.Cd
import tv.garrorel.app.network.model.EpisodeResponse
import tv.garrorel.app.network.model.SeasonsResponse

/**
 * Repository backed by the network API and local stores; content responses are turned into
 * ResourceDomainModel through the injected mapper.
 */
class RepositoryImpl(
    private val serviceApi: ServiceApi,
    private val iAuthToken: IAuthToken,
    private val iSystemPreferences: ISystemPreferences,
    private val iLocalizedMessages: ILocalizedMessages,
    private val iMainMenuData: IMainMenuData,
    private val mainMenuDataMapper: MainMenuDataMapper,
    private val contentDescriptionToResourceModelMapper: Mapper<Cd, ResourceDomainModel>
) : Repository {
    override suspend fun updateLocalizedMessages(url: String, lang: String): Map<String, String> {
        // "%" in the url is the language placeholder
        val messagesUrl = url.replace("%", lang)
        // Any failure is logged and yields an empty map, and the stored messages are left as they
        // were.
        try {
            val messagesMap =
                serviceApi.updateLocalizedMessage(messagesUrl)
            // The map is stored only after a successful fetch, so a failed request never wipes
            // previously cached messages.
            iLocalizedMessages.setLocalizedMessagesMap(messagesMap)
            return messagesMap
        } catch (e: Exception) {
            LogInstrumentation.d("Network request", "updateLocalizedMessages: ${e.message}")
        }
        return emptyMap()
    }

    override suspend fun setUserSubscription(subscription: String) {
        iSystemPreferences.putData(
            "user_already_subscribed",
            subscription
        )
    }

    override suspend fun getMenuItems(): List<MenuModel> {
        return mainMenuDataMapper.map(iMainMenuData.getMainMenuData())
    }

    override suspend fun getContentListByIds(
        url: String,
        ids: List<String>,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        // A null data list yields an empty list. Null entries stay null rather than being dropped,
        // so positions match the response.
        return serviceApi.getContentListByIds(
            url,
            ids,
            pageSize,
            reg,
            acl,
            dt,
            client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getDummyContentListByIds(
        url: String,
        client: String,
    ): List<ResourceDomainModel?> {
        return serviceApi.getDummyContentListByIds(
            url,
            client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getContentById(
        url: String,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): ResourceDomainModel? {
        // Null data yields null instead of throwing.
        return serviceApi.getContentByTypeAndId(
            url,
            reg,
            acl,
            dt,
            client
        ).data?.let {
            contentDescriptionToResourceModelMapper.map(it)
        }
    }

    override suspend fun getSeasons(
        url: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): SeasonsResponse {
        // Seasons and episodes are returned as raw responses, unmapped.
        return serviceApi.getSeasons(
            url,
            pageNumber,
            pageSize,
            reg, acl, dt,
            client
        )
    }

    override suspend fun getEpisodes(
        url: String,
        seasonId: String,
        pageNumber: Int,
        pageSize: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): EpisodeResponse {
        return serviceApi.getEpisodes(
            url,
            seasonId,
            pageNumber,
            pageSize,
            reg,
            acl,
            dt,
            client
        )
    }

    override suspend fun getUpNext(
        url: String,
        genre: String,
        contentType: String,
        id: String,
        pageSize: Int,
        pn: String,
        snum: Int,
        epnum: Int,
        reg: String,
        acl: String,
        dt: String,
        client: String
    ): List<ResourceDomainModel?> {
        return serviceApi.getUpNext(
            url, genre, contentType, id, pageSize, pn, snum,
            epnum, reg, acl, dt, client
        ).data?.map {
            it?.let { cd -> contentDescriptionToResourceModelMapper.map(cd) }
        } ?: emptyList()
    }

    override suspend fun getSelectedProfileId(): String? {
        // Shares the "ProfileSelId" key with setSelectedProfileId; renaming one breaks the other.
        return iSystemPreferences.getValue("ProfileSelId")
    }

    override suspend fun setSelectedProfileId(id: String) {
        iSystemPreferences.putData("ProfileSelId", id)
    }

    override suspend fun getBookmarkListItem(url: String, client: String): BookmarkListResponse {
        // With no stored OAuth data the header becomes the text "Bearer null", and the request is
        // still sent.
        return serviceApi.getBookmarkListItem(
            url,
            "Bearer ${iAuthToken.getOAuthData()?.accessToken}",
            getEvergenXAccessToken().toString(),
            client
        )
    }

    override suspend fun getBookmarkItem(url: String, client: String): BookmarkResponse {
        return serviceApi.getBookmarkItem(
            url,
            "Bearer ${iAuthToken.getOAuthData()?.accessToken}",
            getEvergenXAccessToken().toString(),
            client
        )
    }

}
