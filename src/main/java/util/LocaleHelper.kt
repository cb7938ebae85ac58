/*
 * Builds the configuration that shows the SDK's screens in the language set for the SDK.
 */
package util

import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    fun createConfiguration(language: String): Configuration =
        Configuration().apply { setLocale(Locale(language)) }
}
