/*
 * Koin module binding one ClevertapManager per container as IClevertap, built on the application
 * context plus five resolved dependencies.
 */
package tv.garrorel.app.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tv.garrorel.app.presentation.utils.clevertap.ClevertapManager
import tv.garrorel.app.presentation.utils.clevertap.IClevertap

val clevertapModule = module {
    single<IClevertap> { ClevertapManager(androidContext(), get(), get(), get(), get(), get()) }
}
