/*
 * Converts track metadata between the Android framework MediaMetadata, the media3 MediaMetadata
 * and the support-library MediaMetadataCompat through Kotlin extension functions. Framework data
 * comes in through toMediaMetadata, which falls back to the display keys when the plain keys are
 * missing. Media3 data goes out through toAndroidMediaMetadata or toMediaMetadataCompat. The
 * getCurrentItemMetadata and getVideoAdMetadata variants start from a framework copy and only add
 * or override duration, title and album. None of the functions keeps state, so they can be called
 * in any order.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import androidx.media3.common.MediaMetadata

/**
 * getString gives null for a missing key, but getLong gives 0, so an absent year, track number,
 * track count or disc number arrives in the result as 0 rather than unset. Duration has no media3
 * field here, so it goes into the extras bundle under the framework duration key, next to the
 * optional custom metadata string.
 */
fun android.media.MediaMetadata.toMediaMetadata(customMetadata: String?): MediaMetadata {
    val extras    = Bundle()
    extras.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, getLong(android.media.MediaMetadata.METADATA_KEY_DURATION))
    // Title falls back to the display title and album falls back to the display subtitle, so a
    // source that fills only the display keys still yields a title and an album.
    val title     = getString(android.media.MediaMetadata.METADATA_KEY_TITLE) ?: getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE)
    val artist    = getString(android.media.MediaMetadata.METADATA_KEY_ARTIST) ?: null
    var album = getString(android.media.MediaMetadata.METADATA_KEY_ALBUM) ?: getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE)
    val writer    = getString(android.media.MediaMetadata.METADATA_KEY_WRITER) ?: null
    val composer  = getString(android.media.MediaMetadata.METADATA_KEY_COMPOSER) ?: null
    val year    = getLong(android.media.MediaMetadata.METADATA_KEY_YEAR).toInt()
    val trackNumber    = getLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER).toInt()
    val totalTrack    = getLong(android.media.MediaMetadata.METADATA_KEY_NUM_TRACKS).toInt()
    val discNumber    = getLong(android.media.MediaMetadata.METADATA_KEY_DISC_NUMBER).toInt()
    val albumArtist    = getString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST) ?: null
    // Artwork prefers the album art URI and otherwise uses the display icon URI; the string is
    // parsed only when one of them is present.
    val iconUri   = (getString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART_URI) ?: getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI))?.let { Uri.parse(it) }
    val displaySubTitle = getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE)
    val description = getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION)
    val displayIconUri = getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI)
    val displayTitle    = getString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE)
    val parsedDisplayIconUri =  displayIconUri?.let { Uri.parse(it) }

    return MediaMetadata.Builder().apply {
        // Title already includes the display-title fallback, so the elvis branch is reached only
        // when displayTitle is null as well.
        title?.let { setTitle(it) } ?: setTitle(displayTitle)
        // When the display subtitle is null, album can hold only the plain album key, e.g. ALBUM
        // "Live" with no display subtitle gives the subtitle "Live".
        displaySubTitle?.let { setSubtitle(it) } ?: setSubtitle(album)
        setDisplayTitle(displayTitle)
        setArtist(artist)
        setAlbumTitle(album)
        setComposer(composer)
        setTrackNumber(trackNumber)
        setTotalTrackCount(totalTrack)
        setDiscNumber(discNumber)
        setWriter(writer)
        setArtworkUri(iconUri ?: parsedDisplayIconUri)
        setDescription(description)
        setAlbumArtist(albumArtist)
        setRecordingYear(year)
        // The extras entry is added only for a non-null customMetadata, so readers must treat it
        // as optional.
        customMetadata?.let { extras.putString("custom-metadata", it) }
        setExtras(extras)
    }.build()
}

// androidx.media3.common.MediaMetadata -> android.media.MediaMetadata
fun MediaMetadata.toAndroidMediaMetadata(): android.media.MediaMetadata  {
    // Null media3 fields are skipped and leave no key. For a shared key, a later put overwrites an
    // earlier one: title sets the display title and albumTitle sets the display subtitle, but a
    // non-null displayTitle or subtitle further down replaces them. For example, title "Song" with
    // displayTitle "Song (Live)" leaves DISPLAY_TITLE as "Song (Live)".
    return android.media.MediaMetadata.Builder().apply {
        title?.let { putString(android.media.MediaMetadata.METADATA_KEY_TITLE, it.toString())
            putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE, it.toString())
        }
        artist?.let { putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, it.toString()) }
        albumTitle?.let { putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, it.toString())
            putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, it.toString()) }
        writer?.let { putString(android.media.MediaMetadata.METADATA_KEY_WRITER, it.toString()) }
        composer?.let { putString(android.media.MediaMetadata.METADATA_KEY_COMPOSER, it.toString()) }
        recordingYear?.let { putLong(android.media.MediaMetadata.METADATA_KEY_YEAR, it.toLong()) }
        trackNumber?.let { putLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER, it.toLong()) }
        totalTrackCount?.let { putLong(android.media.MediaMetadata.METADATA_KEY_NUM_TRACKS, it.toLong()) }
        discNumber?.let { putLong(android.media.MediaMetadata.METADATA_KEY_DISC_NUMBER, it.toLong()) }
        albumArtist?.let { putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, it.toString()) }
        displayTitle?.let { putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE, it.toString()) }
        subtitle?.let { putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, it.toString()) }
        description?.let { putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, it.toString()) }
        genre?.let { putString(android.media.MediaMetadata.METADATA_KEY_GENRE, it.toString()) }
        compilation?.let { putString(android.media.MediaMetadata.METADATA_KEY_COMPILATION, it.toString()) }
        // The artwork URI is written as text to both the art URI key and the display icon URI key.
        artworkUri?.let {
            putString(android.media.MediaMetadata.METADATA_KEY_ART_URI, it.toString())
            putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, it.toString())
        }
    }.build()
}

/**
 * Converts through toAndroidMediaMetadata, then copies the result into a new builder so the
 * duration can be added; a null duration leaves the copy without a duration key.
 */
fun MediaMetadata.getCurrentItemMetadata(duration:Long? = null): android.media.MediaMetadata {
    /// media3 media metadata to framework media metadata.
    val androidMetadata            = toAndroidMediaMetadata()
    val currentItemMParams         = android.media.MediaMetadata.Builder(androidMetadata)
    duration?.let { currentItemMParams.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, it) }
    return currentItemMParams.build()
}

fun android.media.MediaMetadata.getCurrentItemMetadata(duration:Long? = null): android.media.MediaMetadata {
    /// Copy of the framework media metadata with the duration applied.
    val currentItemMParams         = android.media.MediaMetadata.Builder(this)
    // A null duration keeps any duration the source already carried, because the builder starts
    // from a copy of this.
    duration?.let { currentItemMParams.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, it) }
    return currentItemMParams.build()
}

/**
 * Artist, artwork and every other source key are kept from the copy; only title, album and
 * duration are replaced.
 */
fun android.media.MediaMetadata.getVideoAdMetadata(duration:Long?): android.media.MediaMetadata {
    /// Copy of the framework media metadata marked as an advertisement; duration -1 when unknown.
    val currentItemMParams         = android.media.MediaMetadata.Builder(this)
    currentItemMParams.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, "Advertisement")
    currentItemMParams.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, "")
    duration?.let { currentItemMParams.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, it) } ?: currentItemMParams.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION,-1L)
    return currentItemMParams.build()
}

/**
 * Unlike toAndroidMediaMetadata, every key is written whether or not the media3 field is set.
 * Title fills both the title and display title keys, and artwork fills both the display icon and
 * album art URI keys. The artist key is taken from albumArtist, not from artist.
 */
fun MediaMetadata.toMediaMetadataCompat(): MediaMetadataCompat {
    val currentItemMParamsBuilder = MediaMetadataCompat.Builder().apply {
        putString(android.media.MediaMetadata.METADATA_KEY_TITLE, this@toMediaMetadataCompat.title.toString())
        putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, this@toMediaMetadataCompat.artworkUri.toString())
        putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, this@toMediaMetadataCompat.albumArtist.toString())
        putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, this@toMediaMetadataCompat.albumTitle.toString())
    }

    currentItemMParamsBuilder.putString(android.media.MediaMetadata.METADATA_KEY_GENRE, this.genre.toString())
    currentItemMParamsBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART_URI, this.artworkUri.toString())
    // A missing track number or track count becomes 0.
    currentItemMParamsBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER, this.trackNumber?.toLong() ?:0L)
    currentItemMParamsBuilder.putLong(android.media.MediaMetadata.METADATA_KEY_NUM_TRACKS, this.totalTrackCount?.toLong() ?: 0L)
    currentItemMParamsBuilder.putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE, this.title.toString())
    currentItemMParamsBuilder.putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, this.subtitle.toString())
    currentItemMParamsBuilder.putString(android.media.MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, this.description.toString())
    return currentItemMParamsBuilder.build()
}
