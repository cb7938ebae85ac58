/*
 * The SDK's settings under the name the password screen uses: config.ConfigModule.
 */
package config

typealias ConfigService = ConfigModule
