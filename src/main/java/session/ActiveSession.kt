/*
 * Whether the SDK holds a session from a successful key validation (an access token).
 */
package session

import android.content.SharedPreferences
import org.koin.java.KoinJavaComponent

fun hasActiveSession(): Boolean =
    !KoinJavaComponent.get<SharedPreferences>(SharedPreferences::class.java).getString("access_token", null).isNullOrEmpty()
