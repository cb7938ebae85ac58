/*
 * Under the name the profile screens use: uiutils.DeepLinkBuilder.
 */
package sdkutils

typealias DeepLinkUtils = uiutils.DeepLinkBuilder
