/*
 * The connectivity check under the name the profile screens use: helper.FeedUtils.
 */
package utils

typealias NetworkUtils = helper.FeedUtils
