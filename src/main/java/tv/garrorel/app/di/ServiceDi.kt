/*
 * Koin module that gives every injection point one shared FireTVLauncherEventsReceiver.
 */
package tv.garrorel.app.di

import org.koin.dsl.module
import tv.garrorel.app.presentation.amazon.receiver.FireTVLauncherEventsReceiver

val serviceModule = module {
    // Built on first request, then reused.
    single { FireTVLauncherEventsReceiver() }
}
