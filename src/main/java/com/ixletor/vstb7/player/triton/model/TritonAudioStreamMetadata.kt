/*
 * Turns the cue-point parameter map of a stream sideband metadata object into ad, sweeper or track
 * cue-point metadata. Each builder reads string values by key and casts them, so how strict it is
 * depends on whether each cast is nullable.
 */
package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.player.triton.internal.sbm.model.StreamSidebandMetadata

/**
 * Needs cue_title, ad_type and cue_time_duration to be present as strings, or the cast throws. A
 * duration that does not parse, such as "12.5", becomes 0.
 */
internal fun buildAdCuePointMetadata(sbmData: StreamSidebandMetadata): AdCuePointMetadata {
    val cuePointParams = sbmData.cuePointParameters

    val adId = cuePointParams["ad_id"] as String?
    val title = cuePointParams["cue_title"] as String
    val adType = cuePointParams["ad_type"] as String
    val cuePointDuration = (cuePointParams["cue_time_duration"] as String).toLongOrNull() ?: 0L
    val adVast = cuePointParams["ad_vast"] as String?
    val adVastUrl = cuePointParams["ad_vast_url"] as String?

    return AdCuePointMetadata(
        id = adId,
        title = title,
        adType = adType,
        duration = cuePointDuration,
        vastInline = adVast,
        vastRemote = adVastUrl
    )
}

internal fun buildSweeperCuePointMetadata(ssm: StreamSidebandMetadata): SweeperCuePointMetadata {
    val cuePointParams = ssm.cuePointParameters

    val sweeperId = cuePointParams["sweeper_id"] as String?
    val title = cuePointParams["cue_title"] as String
    // Unlike the ad builder, this uses toLong, so a value like "12.5" throws NumberFormatException
    // instead of becoming 0.
    val cuePointDuration = (cuePointParams["cue_time_duration"] as String).toLong()
    // A missing or unrecognised sweeper_type gives a null type rather than an error.
    val type = when (cuePointParams["sweeper_type"] as String?) {
        "stationid" -> SweeperType.STATION_ID
        "sweeper" -> SweeperType.SWEEPER
        "bumper" -> SweeperType.BUMPER
        "jingle" -> SweeperType.JINGLE
        "liner" -> SweeperType.LINER
        "promo" -> SweeperType.PROMO
        else -> null
    }

    return SweeperCuePointMetadata(
        id = sweeperId,
        title = title,
        duration = cuePointDuration,
        type = type
    )
}

/**
 * Every field may be absent and then becomes null, but a duration that is present and not numeric
 * still throws.
 */
internal fun buildTrackCuePointMetadata(ssm: StreamSidebandMetadata): TrackCuePointMetadata {
    val cuePointParams = ssm.cuePointParameters

    val id = cuePointParams["track_id"] as String?
    val title = cuePointParams["cue_title"] as String?
    val duration = (cuePointParams["cue_time_duration"] as String?)?.toLong()
    val albumName = cuePointParams["track_album_name"] as String?
    val albumYear = cuePointParams["track_album_year"] as String?
    val albumPublisher = cuePointParams["track_album_publisher"] as String?
    val artistName = cuePointParams["track_artist_name"] as String?
    val coverUrl = cuePointParams["track_cover_url"] as String?

    return TrackCuePointMetadata(
        id = id,
        title = title,
        cuePointDuration = duration,
        albumName = albumName,
        albumYear = albumYear,
        albumPublisher = albumPublisher,
        artistName = artistName,
        coverUrl = coverUrl
    )
}
