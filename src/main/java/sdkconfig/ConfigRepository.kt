/*
 * The SDK's settings under the name the profile screens use: config.ConfigModule.
 */
package sdkconfig

typealias ConfigRepository = config.ConfigModule
