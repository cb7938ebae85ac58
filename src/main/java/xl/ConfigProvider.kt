/*
 * The SDK's settings under the name EarnPointsFragment uses: config.ConfigModule.
 */
package xl

typealias ConfigProvider = config.ConfigModule
