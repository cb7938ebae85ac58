/*
 * Holds three URLs by quality tier; asList returns them low, medium, high.
 */
package com.ixletor.vstb7.speedtest.model

import java.net.URL

data class QualityURLSet(
    val low: URL,
    val medium: URL,
    val high: URL
) {

    fun asList(): List<URL> = listOf(low, medium, high)
}
