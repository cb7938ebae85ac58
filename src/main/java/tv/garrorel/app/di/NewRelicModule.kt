package tv.garrorel.app.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tv.garrorel.app.presentation.utils.new_relic.INewRelic
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import tv.garrorel.app.presentation.utils.new_relic.NewRelicManager
import tv.garrorel.app.presentation.utils.new_relic.NewRelicUtil

/**
 * New Relic events: one manager (the app start time comes from the "appStartTime" property that
 * MainApplication sets) behind both INewRelic and the INewRelicUtil event helper.
 */
val newRelicModule = module {
    single { NewRelicManager(androidContext(), get(), get(), getProperty("appStartTime", System.currentTimeMillis())) }
    single<INewRelic> { get<NewRelicManager>() }
    single<INewRelicUtil> { NewRelicUtil(get()) }
}
