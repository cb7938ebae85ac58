/*
 * Koin module binding one ConvivaManager as the shared IConvivaUtil, built on the application
 * context plus one resolved dependency.
 */
package tv.garrorel.app.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tv.garrorel.app.presentation.conviva.ConvivaManager
import tv.garrorel.app.presentation.conviva.IConvivaUtil

val convivaModule = module {
    single<IConvivaUtil> { ConvivaManager(androidContext(), get()) }
}
