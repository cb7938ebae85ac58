/*
 * Koin definitions of the feeds: the vertical feed's data sources, the tracker, the session helpers and the
 * hashtag screen's view model, the feed repository and the home feed's view model.
 */
package di

import block.BlockedUsersStore
import client.ClientFeedRemoteDataSource
import client.NotificationCountRemoteDataSource
import client.OtherDataLocalDataSource
import curation.CurationRemoteDataSource
import eventfeed.EventFeedRemoteDataSource
import eventlike.EventLikeRemoteDataSource
import feeddata.EntityFrameworkService
import feeddata.FeedLocalDataSource
import feeddata.FeedProfileLocalDataSource
import feeddata.FollowUserRemoteDataSource
import hashtag.TrendingHashtagLocalDataSource
import hashtagmodel.HashtagDetailViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import playlist.ListVideoPlayLocalDataSource
import remote.FeedRemoteDataSource
import session.SessionManager
import settings.SessionConfig
import social.FollowRemoteDataSource
import social.LikeRemoteDataSource
import social.UserRemoteDataSource
import store.ClientTracker
import trending.TrendingVideosLocalDataSource
import trending.WhatsHotLocalDataSource

/** The feed's definitions, as the timeline screen loads them. */
val feedModule: Module get() = FeedModules.feedModule()

/**
 * Declares the vertical feed's Koin definitions. These are data sources, stores, session helpers,
 * the tracker, the hashtag screen's view model, the feed repository and the home feed's view
 * model. Each single is created once, on first request, and shared afterwards. Each get() is
 * resolved by the type of the parameter it fills. The module is built once and returned by
 * feedModule(), which both the feedModule property and discoverModule's includes use.
 */
object FeedModules {
    private val module = module {
        // get() here resolves whatever type FeedLocalDataSource's constructor takes, so that type
        // must be defined in a module Koin has loaded.
        single { FeedLocalDataSource(get()) }
        single { FeedRemoteDataSource() }
        single { FeedProfileLocalDataSource() }
        single { LikeRemoteDataSource() }
        single { FollowRemoteDataSource() }
        single { UserRemoteDataSource() }
        single { EntityFrameworkService() }
        single { EventFeedRemoteDataSource() }
        single { EventLikeRemoteDataSource() }
        single { ClientFeedRemoteDataSource() }
        single { TrendingHashtagLocalDataSource() }
        single { TrendingVideosLocalDataSource() }
        single { WhatsHotLocalDataSource() }
        single { OtherDataLocalDataSource() }
        single { NotificationCountRemoteDataSource() }
        single { ListVideoPlayLocalDataSource() }
        single { FollowUserRemoteDataSource() }
        single { CurationRemoteDataSource() }
        single { BlockedUsersStore(get()) }
        // SessionManager and SessionConfig each take one resolved dependency. Being singles, both
        // are shared by every screen that injects them.
        single { SessionManager(get()) }
        single { SessionConfig(get()) }
        // named("config_module") matches only a definition declared with that same qualifier; an
        // unqualified definition of the type is not used.
        single { ClientTracker(get(named("config_module"))) }
        // viewModel definitions give a new instance per ViewModel owner, and the instance is kept
        // across configuration changes, unlike single.
        viewModel { HashtagDetailViewModel(get()) }
        // The repository takes every argument by type. Reordering its constructor parameters only
        // compiles if each get() can still resolve its new type.
        single { repository.FeedRepository(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        viewModel { mn.FeedViewModel(get()) }
    }

    fun feedModule(): Module = module
}
