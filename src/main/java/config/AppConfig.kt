/*
 * The SDK's settings under the name the web view and the available coupons use: config.ConfigModule
 * (AppConfig.getInstance() gives its SdkConfig).
 */
package config

typealias AppConfig = ConfigModule
