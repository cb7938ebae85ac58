/*
 * Koin definitions of the discover screen: the feed's sources (its presenter's) and its stores.
 */
package di

import org.koin.core.module.Module
import org.koin.dsl.module
import session.UserConfig
import store.DiscoverStore

private val discover = module {
    includes(FeedModules.feedModule())
    single { DiscoverStore() }
    single { UserConfig(get()) }
}

fun discoverModule(): Module = discover
