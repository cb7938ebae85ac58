/*
 * Helpers of the feed's players: link colour, HTTP user agent and in-app deep links.
 */
package util

import android.content.Context
import com.google.android.exoplayer2.util.Util
import common.ViewUtils
import uiutils.DeepLinkBuilder

/** Mentions and hashtags in a description are drawn in the SDK's primary colour. */
fun getLinkColor(context: Context): String = ViewUtils.getThemeColor(context)

fun getUserAgent(context: Context): String = Util.getUserAgent(context, context.packageName)

/** This deep-link path under the SDK's deep-link base (config appContext). */
fun String.toDeepLink(appContext: String): String = DeepLinkBuilder.build(this, appContext)
