/*
 * Koin definitions of the discover screen: the feed's sources (its presenter's) and its stores.
 */
package di

import org.koin.core.module.Module
import org.koin.dsl.module
import store.DiscoverStore

private val discover = module {
    includes(FeedModules.feedModule())
    single { DiscoverStore() }
}

fun discoverModule(): Module = discover
