/*
 * Holds the top-level defaults that DownloadProperties falls back on.
 */
@file:JvmName("DownloadPropertiesKt")

package com.ixletor.vstb7.player.offline.model

const val DEFAULT_MAX_DOWNLOAD_TASKS = 50

internal val DEFAULT_DOWNLOAD_REQUIREMENTS: List<DownloadRequirements> = listOf(DownloadRequirements.NETWORK)
