/*
 * The SDK's settings under the name the account and rewards screens use: config.ConfigModule.
 */
package tb

typealias ConfigModule = config.ConfigModule
