package tv.garrorel.app.presentation.playback

/**
 * Shared constants for [PlayerViewModel].
 */

private const val TEN_MINUTES_IN_MS = 10 * 60 * 1000L

/**
 * A fraction: 0.95 is 95 percent.
 */
private const val DEFAULT_BOOKMARK_DELETE_THRESHOLD = 0.95f

/**
 * The width value is appended after this query fragment.
 */
private const val IMAGE_RESIZER_SUFFIX_FOR_KEYFRAMES = "?width="
