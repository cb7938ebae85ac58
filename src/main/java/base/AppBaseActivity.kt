/*
 * Base of the social SDK's screens.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import org.koin.java.KoinJavaComponent
import session.SessionManager

open class AppBaseActivity : AppCompatActivity() {
    /** The SDK user's session, resolved on first use. */
    fun sessionManager(): Lazy<SessionManager> = KoinJavaComponent.inject(SessionManager::class.java)
}
