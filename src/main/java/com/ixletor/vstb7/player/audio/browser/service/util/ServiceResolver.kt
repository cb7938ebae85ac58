/*
 * Picks the media library service class for the running app: the services declared in the app's
 * own package are scanned, and the first whose class is AudioContentLibraryService or a subclass
 * of it is chosen. The result is cached in the companion object. If the package lookup fails or
 * nothing matches, AudioContentLibraryService itself is used.
 */
package com.ixletor.vstb7.player.audio.browser.service.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import com.ixletor.vstb7.player.audio.browser.service.AudioContentLibraryService
import com.ixletor.vstb7.player.audio.browser.service.audioMediaLibraryServiceLogger
import com.ixletor.vstb7.util.applicationContext

internal class ServiceResolver {
    companion object {

        private lateinit var audioContentLibraryServiceClass: Class<*>

        fun getAudioContentLibraryServiceClass(): Class<*> {
            // Only the first call scans the package; every later call returns the cached class.
            if (!::audioContentLibraryServiceClass.isInitialized) {
                audioContentLibraryServiceClass = loadAudioContentLibraryServiceClass()
            }
            return audioContentLibraryServiceClass
        }

        private fun loadAudioContentLibraryServiceClass(): Class<*> {
            val packageInfo: PackageInfo
            try {
                packageInfo = applicationContext.packageManager.getPackageInfo(
                        applicationContext.packageName,
                        PackageManager.GET_SERVICES
                )
                // services is null when the package declares no service; the return inside forEach
                // exits the whole function at the first match, so declaration order decides.
                packageInfo.services?.forEach {
                    if (isMediaLibraryService(it)) {
                        return Class.forName(it.name)
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                audioMediaLibraryServiceLogger.trace { "Exception Occurred while retrieving the Application's Service class ${e.printStackTrace()}" }
            }

            //Fallback to Default MediaLibraryService if the Application doesn't implement one
            return AudioContentLibraryService::class.java
        }

        private fun isMediaLibraryService(serviceInfo: ServiceInfo): Boolean =
            AudioContentLibraryService::class.java.isAssignableFrom(Class.forName(serviceInfo.name))

    }
}
