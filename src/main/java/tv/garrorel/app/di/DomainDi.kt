/*
 * Wires the domain layer into a Koin container. One module binds each use-case interface, and a
 * language helper, to an implementation, and binds the repository interface to one RepositoryImpl.
 * Every use-case definition is a factory, so each injection builds a fresh object. Its constructor
 * arguments are resolved by type through get(), and most also receive the CoroutineDispatcher
 * registered under the qualifier dispatcherIO. The repository is the only singleton here: it is
 * built on first request together with its inline mappers, and every consumer asking for the
 * Repository type shares it. None of these bindings exist until the module is loaded into a
 * running Koin application.
 */
package tv.garrorel.app.di

import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tv.garrorel.app.data.maper.CatalogResponseDataToContainerDomainModelMapper
import tv.garrorel.app.data.maper.ConfigurationToMapConfigurationMapper
import tv.garrorel.app.data.maper.ContentDescriptionToResourceModelMapper
import tv.garrorel.app.data.maper.DeviceActivationCodeResponseMapper
import tv.garrorel.app.data.maper.EpisodeResponseDataToSeasonEpisodeModelMapper
import tv.garrorel.app.data.maper.MainMenuDataMapper
import tv.garrorel.app.data.maper.RecommendTilesResponseMapper
import tv.garrorel.app.data.repository.RepositoryImpl
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.domain.usecase.AddFavoriteUseCase
import tv.garrorel.app.domain.usecase.AddFavoriteUseCaseImplement
import tv.garrorel.app.domain.usecase.AddSubscriptionUseCase
import tv.garrorel.app.domain.usecase.AddSubscriptionUseCaseImplement
import tv.garrorel.app.domain.usecase.AddUserProfileUseCase
import tv.garrorel.app.domain.usecase.AddUserProfileUseCaseImplement
import tv.garrorel.app.domain.usecase.AuthGWUseCase
import tv.garrorel.app.domain.usecase.AuthGWUseCaseImplement
import tv.garrorel.app.domain.usecase.CreateSearchQueryUseCase
import tv.garrorel.app.domain.usecase.CreateSearchQueryUseCaseImpl
import tv.garrorel.app.domain.usecase.EvergenXAccessTokenUseCaseImplement
import tv.garrorel.app.domain.usecase.GeVodCatalogUseCase
import tv.garrorel.app.domain.usecase.GeVodCatalogUseCaseImplement
import tv.garrorel.app.domain.usecase.GeVodCataloggUseCase
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCaseImplement
import tv.garrorel.app.domain.usecase.GetActionItemsUseCase
import tv.garrorel.app.domain.usecase.GetActionItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetCityUseCase
import tv.garrorel.app.domain.usecase.GetCityUseCaseImplement
import tv.garrorel.app.domain.usecase.GetConfigurationUseCase
import tv.garrorel.app.domain.usecase.GetConfigurationUseCaseImplement
import tv.garrorel.app.domain.usecase.GetContainersByPageUseCase
import tv.garrorel.app.domain.usecase.GetContainersByPageUseCaseImplement
import tv.garrorel.app.domain.usecase.GetContentByNameUseCase
import tv.garrorel.app.domain.usecase.GetContentByNameUseCaseImpl
import tv.garrorel.app.domain.usecase.GetContentByTypeUseCase
import tv.garrorel.app.domain.usecase.GetContentByTypeUseCaseImplement
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCaseImplement
import tv.garrorel.app.domain.usecase.GetContinueWatchingItemsItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetContinueWatchingItemsUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCase
import tv.garrorel.app.domain.usecase.GetDeviceActivationCodeUseCaseImplement
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCase
import tv.garrorel.app.domain.usecase.GetEvergenAccountProfileUseCaseImplement
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCase
import tv.garrorel.app.domain.usecase.GetEvergenContactUseCaseImplement
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetFavoriteItemsUseCase
import tv.garrorel.app.domain.usecase.GetFavoriteItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCaseImplement
import tv.garrorel.app.domain.usecase.GetLocationUseCase
import tv.garrorel.app.domain.usecase.GetLocationUseCaseImplement
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCase
import tv.garrorel.app.domain.usecase.GetMenuItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetOffsetUseCase
import tv.garrorel.app.domain.usecase.GetOffsetUseCaseImplement
import tv.garrorel.app.domain.usecase.GetPagerEpisodesUseCase
import tv.garrorel.app.domain.usecase.GetPagerEpisodesUseCaseImplement
import tv.garrorel.app.domain.usecase.GetPagerHomeScreenUseCase
import tv.garrorel.app.domain.usecase.GetPagerHomeScreenUseCaseImplement
import tv.garrorel.app.domain.usecase.GetPagerSearchUseCase
import tv.garrorel.app.domain.usecase.GetPagerSearchUseCaseImplement
import tv.garrorel.app.domain.usecase.GetPaginationEpisodeUseCase
import tv.garrorel.app.domain.usecase.GetPaginationEpisodeUseCaseImpl
import tv.garrorel.app.domain.usecase.GetPaginationSearchUseCase
import tv.garrorel.app.domain.usecase.GetPaginationSearchUseCaseImpl
import tv.garrorel.app.domain.usecase.GetProductsUseCase
import tv.garrorel.app.domain.usecase.GetProductsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetPurchasedItemsUseCase
import tv.garrorel.app.domain.usecase.GetPurchasedItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetRecentSearchListUseCase
import tv.garrorel.app.domain.usecase.GetRecentSearchListUseCaseImpl
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCase
import tv.garrorel.app.domain.usecase.GetRecommendItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.GetRegionUseCase
import tv.garrorel.app.domain.usecase.GetRegionUseCaseImplement
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.GetSelectedProfileIdUseCaseImplement
import tv.garrorel.app.domain.usecase.GetSeriesUseCase
import tv.garrorel.app.domain.usecase.GetSeriesUseCaseImpl
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCase
import tv.garrorel.app.domain.usecase.GetStoreFrontUseCaseImplement
import tv.garrorel.app.domain.usecase.GetSystemConfigurationParamUseCaseImplement
import tv.garrorel.app.domain.usecase.GetUPICodeUseCase
import tv.garrorel.app.domain.usecase.GetUPICodeUseCaseImplement
import tv.garrorel.app.domain.usecase.GetUPILinkUseCase
import tv.garrorel.app.domain.usecase.GetUPILinkUseCaseImplement
import tv.garrorel.app.domain.usecase.GetUPIStatusUseCase
import tv.garrorel.app.domain.usecase.GetUPIStatusUseCaseImplement
import tv.garrorel.app.domain.usecase.GetUpNextUseCase
import tv.garrorel.app.domain.usecase.GetUpNextUseCaseImpl
import tv.garrorel.app.domain.usecase.GetUserPreferenceUseCase
import tv.garrorel.app.domain.usecase.GetUserPreferenceUseCaseImplement
import tv.garrorel.app.domain.usecase.GetUserSubscriptionUseCase
import tv.garrorel.app.domain.usecase.GetUserSubscriptionUseCaseImpl
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.GetViewingLanguageUseCaseImplement
import tv.garrorel.app.domain.usecase.GetVodCataloggUseCaseImplement
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCaseImplement
import tv.garrorel.app.domain.usecase.IEvergenXAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IsParentLevelGoodUseCase
import tv.garrorel.app.domain.usecase.IsParentLevelGoodUseCaseImplement
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCase
import tv.garrorel.app.domain.usecase.IsShowRegionInformationUseCaseImplement
import tv.garrorel.app.domain.usecase.LogOutUseCase
import tv.garrorel.app.domain.usecase.LogOutUseCaseImplement
import tv.garrorel.app.domain.usecase.OauthUseCase
import tv.garrorel.app.domain.usecase.OauthUseCaseImplement
import tv.garrorel.app.domain.usecase.RefreshEvergenTokenUseCase
import tv.garrorel.app.domain.usecase.RefreshEvergenTokenUseCaseImplement
import tv.garrorel.app.domain.usecase.RemoveFavoriteUseCase
import tv.garrorel.app.domain.usecase.RemoveFavoriteUseCaseImplement
import tv.garrorel.app.domain.usecase.ResetEvergenAccountProfile
import tv.garrorel.app.domain.usecase.ResetEvergenAccountProfileImplement
import tv.garrorel.app.domain.usecase.SearchItemsUseCase
import tv.garrorel.app.domain.usecase.SearchItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.SearchRecommendedItemsUseCase
import tv.garrorel.app.domain.usecase.SearchRecommendedItemsUseCaseImplement
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.SetContentLanguageUseCaseImplement
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCase
import tv.garrorel.app.domain.usecase.SetSelectedProfileIdUseCaseImplement
import tv.garrorel.app.domain.usecase.SetUserSubscriptionUseCase
import tv.garrorel.app.domain.usecase.SetUserSubscriptionUseCaseImpl
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCase
import tv.garrorel.app.domain.usecase.SetViewingLanguageUseCaseImplement
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.UpdateLocalizedMessageUseCaseImplement
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.domain.usecase.UpdateTokenUseCaseImplement
import tv.garrorel.app.domain.usecase.UpdateUserProfileUseCase
import tv.garrorel.app.domain.usecase.UpdateUserProfileUseCaseImplement
import tv.garrorel.app.domain.usecase.ValidateParentPinUseCase
import tv.garrorel.app.domain.usecase.ValidateParentPinUseCaseImplement
import tv.garrorel.app.domain.usecase.isFavoriteMovieUseCase
import tv.garrorel.app.domain.usecase.isFavoriteMovieUseCaseImplement
import tv.garrorel.app.domain.usecase.isLanguageConfigurationSetUseCase
import tv.garrorel.app.domain.usecase.isLanguageConfigurationSetUseCaseImplement
import tv.garrorel.app.domain.util.ILanguageUtils
import tv.garrorel.app.domain.util.LanguageUtils

/**
 * Each definition lambda runs only when its type is requested, so a missing binding for any get()
 * shows up as a resolution error at that moment, not when the module is declared. A plain get()
 * takes its type from the constructor parameter at that position and so follows constructor
 * changes by itself. The explicitly typed dispatcher lookup does not, and must stay aligned with
 * the CoroutineDispatcher parameter.
 */
val domainModule = module {
    // LanguageUtils takes no arguments and is declared as a factory, so every consumer of
    // ILanguageUtils gets its own instance; changing it to single would make them share one
    // object.
    factory<ILanguageUtils> { LanguageUtils() }
    // get<CoroutineDispatcher>(named("dispatcherIO")) selects only the dispatcher definition
    // registered under that exact qualifier string. An unqualified lookup would look for a
    // different, unnamed definition. A mistyped qualifier compiles but fails when this use case is
    // first resolved.
    factory<GetConfigurationUseCase> {
        GetConfigurationUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    // Five constructor arguments with the dispatcher in second place and four lookups by declared
    // type. Several definitions below repeat this shape, but each list still has to follow its own
    // constructor.
    factory<GetStoreFrontUseCase> {
        GetStoreFrontUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetUserPreferenceUseCase> {
        GetUserPreferenceUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    // androidApplication() hands over the Application stored in Koin, so resolving this use case
    // throws unless Koin was started with an Android context. The entitlements definition further
    // down has the same precondition.
    factory<OauthUseCase> {
        OauthUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            androidApplication()
        )
    }

    factory<GetPaginationEpisodeUseCase> {
        GetPaginationEpisodeUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    // The binding type here has no UseCase suffix, unlike its neighbours, and consumers must
    // request it by exactly that interface name for Koin to find this factory.
    factory<ResetEvergenAccountProfile> {
        ResetEvergenAccountProfileImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    factory<GetLocationUseCase> {
        GetLocationUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    // Only one dependency and no dispatcher are passed, unlike most definitions in this module.
    // The same holds for the subscription setter, localized message, region, city, language
    // getters and selected-profile definitions.
    factory<GetUserSubscriptionUseCase> {
        GetUserSubscriptionUseCaseImpl(get())
    }

    // The dispatcher is the first argument here, matching this constructor, not the second as in
    // most neighbours. Argument positions vary between use cases, so they must be copied from each
    // constructor and not from an adjacent definition.
    factory<GetPagerHomeScreenUseCase> {
        GetPagerHomeScreenUseCaseImplement(
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    // Only the dispatcher is injected; this use case takes nothing else from the container, the
    // same as the search pager further down.
    factory<GetPagerEpisodesUseCase> {
        GetPagerEpisodesUseCaseImplement(
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    // Setter counterpart of the subscription getter above, with the same one-argument shape. Being
    // a factory, it holds no state shared with the getter beyond what the container hands both.
    factory<SetUserSubscriptionUseCase> {
        SetUserSubscriptionUseCaseImpl(get())
    }

    factory<GetContainersByPageUseCase> {
        GetContainersByPageUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetRecommendItemsUseCase> {
        GetRecommendItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get()
        )
    }

    // One-line factory with a single lookup by type and no dispatcher.
    factory<GetLocalizedMessageUseCase> { GetLocalizedMessageUseCaseImplement(get()) }

    // The requested type and the implementation name differ: asking for
    // GetSavedSystemConfigurationParamUseCase yields GetSystemConfigurationParamUseCaseImplement.
    // Neither of its two arguments is a dispatcher.
    factory<GetSavedSystemConfigurationParamUseCase> {
        GetSystemConfigurationParamUseCaseImplement(
            get(),
            get()
        )
    }

    factory<GetRegionUseCase> { GetRegionUseCaseImplement(get()) }

    factory<GetCityUseCase> { GetCityUseCaseImplement(get()) }

    factory<IsShowRegionInformationUseCase> {
        IsShowRegionInformationUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetContentLanguageUseCase> { GetContentLanguageUseCaseImplement(get()) }
    factory<GetViewingLanguageUseCase> { GetViewingLanguageUseCaseImplement(get()) }

    factory<SetContentLanguageUseCase> {
        SetContentLanguageUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }
    factory<SetViewingLanguageUseCase> {
        SetViewingLanguageUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    // Two plain lookups and no dispatcher. The interface and implementation names begin with a
    // lower-case letter and must be referenced exactly as declared for the binding to match.
    factory<isLanguageConfigurationSetUseCase> {
        isLanguageConfigurationSetUseCaseImplement(
            get(),
            get()
        )
    }

    factory<UpdateLocalizedMessageUseCase> {
        UpdateLocalizedMessageUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<GetDeviceActivationCodeUseCase> {
        GetDeviceActivationCodeUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<GetMenuItemsUseCase> {
        GetMenuItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    // Seven arguments, the dispatcher second and six lookups by type. The trailing comma and blank
    // line before the closing parenthesis are accepted by Kotlin and do not change the call.
    factory<GetSeriesUseCase> {
        GetSeriesUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get(),
            get(),

        )
    }

    factory<RefreshEvergenTokenUseCase> {
        RefreshEvergenTokenUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<GetEvergenContactUseCase> {
        GetEvergenContactUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    // Five container lookups around the dispatcher plus the Android Application as the last
    // argument. It therefore carries the same context precondition as the OAuth definition.
    factory<GetEvergenEntitlementsUseCase> {
        GetEvergenEntitlementsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get(),
            androidApplication()
        )
    }

    factory<GetEvergenAccountProfileUseCase> {
        GetEvergenAccountProfileUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<HasEvergenAccessTokenUseCase> {
        HasEvergenAccessTokenUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    factory<IEvergenXAccessTokenUseCase> {
        EvergenXAccessTokenUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    // The getter and setter for the selected profile are separate factories, each taking one
    // lookup. Any value they share must live in the object the container passes them, not in the
    // use cases themselves.
    factory<GetSelectedProfileIdUseCase> {
        GetSelectedProfileIdUseCaseImplement(get())
    }

    factory<SetSelectedProfileIdUseCase> {
        SetSelectedProfileIdUseCaseImplement(get())
    }

    // The favourite check, add and remove definitions share one three-argument shape with the
    // dispatcher second. Each is its own factory, so the only objects they can have in common are
    // those the container supplies, such as the single Repository if their constructors take it.
    factory<isFavoriteMovieUseCase> {
        isFavoriteMovieUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<AddFavoriteUseCase> {
        AddFavoriteUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<RemoveFavoriteUseCase> {
        RemoveFavoriteUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<GetFavoriteItemsUseCase> {
        GetFavoriteItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetPurchasedItemsUseCase> {
        GetPurchasedItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    // The requested type is GetContinueWatchingItemsUseCase, but the implementation name repeats
    // Items. Both names must be kept as declared for this binding and its import to resolve.
    factory<GetContinueWatchingItemsUseCase> {
        GetContinueWatchingItemsItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetOffsetUseCase> {
        GetOffsetUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<GetProductsUseCase> {
        GetProductsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<SearchItemsUseCase> {
        SearchItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetPaginationSearchUseCase> {
        GetPaginationSearchUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    // Like the episodes pager, this definition supplies only the dispatcher and resolves nothing
    // else from the container.
    factory<GetPagerSearchUseCase> {
        GetPagerSearchUseCaseImplement(
            get<CoroutineDispatcher>(named("dispatcherIO"))
        )
    }

    factory<GetRecentSearchListUseCase> {
        GetRecentSearchListUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<CreateSearchQueryUseCase> {
        CreateSearchQueryUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<SearchRecommendedItemsUseCase> {
        SearchRecommendedItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<GetActionItemsUseCase> {
        GetActionItemsUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<GetUPICodeUseCase> {
        GetUPICodeUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<GetUPILinkUseCase> {
        GetUPILinkUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<GetUPIStatusUseCase> {
        GetUPIStatusUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<AddSubscriptionUseCase> {
        AddSubscriptionUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<AuthGWUseCase> {
        AuthGWUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<LogOutUseCase> {
        LogOutUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    factory<UpdateUserProfileUseCase> {
        UpdateUserProfileUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<AddUserProfileUseCase> {
        AddUserProfileUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory<GetUpNextUseCase> {
        GetUpNextUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<ValidateParentPinUseCase> {
        ValidateParentPinUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get()
        )
    }

    // The dispatcher comes first here, followed by two lookups by type, the reverse of the usual
    // order in this module.
    factory<IsParentLevelGoodUseCase> {
        IsParentLevelGoodUseCaseImplement(
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get()
        )
    }

    factory<GetContentByNameUseCase> {
        GetContentByNameUseCaseImpl(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory<GetContentByTypeUseCase> {
        GetContentByTypeUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    factory<UpdateTokenUseCase> {
        UpdateTokenUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get()
        )
    }

    // In this definition and the next, the dispatcher is the third argument, after two plain
    // lookups. A neighbour's argument order would put the qualified dispatcher on a parameter of
    // another type. The trailing comma after the last get() has no effect.
    factory<GeVodEntitlementUseCase> {
        GeVodEntitlementUseCaseImplement(
            get(),
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
        )
    }

    // Six arguments in total, with the dispatcher again third. Each plain lookup resolves whatever
    // type the constructor declares at its position.
    factory<GeVodCatalogUseCase> {
        GeVodCatalogUseCaseImplement(
            get(),
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get()
        )
    }

    // Bound under GeVodCataloggUseCase but implemented by GetVodCataloggUseCaseImplement; the two
    // names differ in spelling and must both be used exactly as declared. The dispatcher returns
    // to second position here.
    factory<GeVodCataloggUseCase> {
        GetVodCataloggUseCaseImplement(
            get(),
            get<CoroutineDispatcher>(named("dispatcherIO")),
            get(),
            get(),
            get(),
            get()
        )
    }


    // single makes RepositoryImpl one shared instance for the container's lifetime, created on its
    // first request. Every factory above whose constructor takes the Repository type receives this
    // same object, so any state it keeps is seen by all of them.
    single<Repository> {
        // Arguments mix container lookups with mappers built inline.
        // ConfigurationToMapConfigurationMapper, DeviceActivationCodeResponseMapper and
        // MainMenuDataMapper take no arguments. The catalog, episode, recommend-tiles and
        // content-description mappers resolve their own dependencies from the container while the
        // repository is being built. Because they are created inside the single, each of these
        // mappers exists once per container, and this module registers none of them for injection
        // elsewhere. The positional order must match RepositoryImpl's constructor.
        RepositoryImpl(
            get(),
            ConfigurationToMapConfigurationMapper(),
            CatalogResponseDataToContainerDomainModelMapper(
                get(),
                get(),
                get()
            ),
            EpisodeResponseDataToSeasonEpisodeModelMapper(get()),
            RecommendTilesResponseMapper(get(), get()),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            DeviceActivationCodeResponseMapper(),
            get(),
            get(),
            MainMenuDataMapper(),
            get(),
            ContentDescriptionToResourceModelMapper(get(),get()),
            get()
        )
    }
}
