/*
 * Gives lazy access to the FireTVLauncherEventsReceiver registered in Koin: invoke looks it up in
 * the Koin scope associated with callbacks, passing the stored qualifier and parameters.
 */
package tv.garrorel.app.presentation

import android.content.ComponentCallbacks
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import tv.garrorel.app.presentation.amazon.receiver.FireTVLauncherEventsReceiver

class FireTVLauncherEventsReceiverProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Lambda<FireTVLauncherEventsReceiver>(0), Function0<FireTVLauncherEventsReceiver> {

    /**
     * When Koin has no matching definition, the lookup throws out of invoke.
     */
    override fun invoke(): FireTVLauncherEventsReceiver =
        callbacks.getKoinScope().get(FireTVLauncherEventsReceiver::class, qualifier, parameters)
}
