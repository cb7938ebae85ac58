/*
 * The SDK's open screens under the name the profile screens use: util.ActivityRegistry.
 */
package sdkutils

typealias ActivityTracker = util.ActivityRegistry
