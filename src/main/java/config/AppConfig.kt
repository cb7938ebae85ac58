/*
 * The SDK's settings (config.ConfigModule's SdkConfig) for code that reads them without Koin at hand.
 */
package config

import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

object AppConfig {
    fun getInstance(): SdkConfig =
        KoinJavaComponent.get<ConfigModule>(ConfigModule::class.java, named("config_module")).sdkConfig()
}
