/*
 * The SDK's in-app deep links under the name the profile screens use: uiutils.DeepLinkBuilder.
 */
package deeplink

typealias DeepLinkUtils = uiutils.DeepLinkBuilder
