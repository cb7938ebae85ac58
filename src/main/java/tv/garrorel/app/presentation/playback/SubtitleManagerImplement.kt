package tv.garrorel.app.presentation.playback

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.model.TrackVariantInfo
import com.ixletor.vstb7.player.text.CaptionStyle
import com.ixletor.vstb7.player.text.EdgeType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import tv.garrorel.app.R

/**
 * Implementation of [ISubtitleManager] to handle subtitle-related operations
 * on the video player. This class manages subtitle tracks and user customizations
 * such as size and style preferences for subtitles.
 */
class SubtitleManagerImplement(
    val player: Player
) : ISubtitleManager {
    /**
     * Both start at index 1 until a setter records the applied value. The maps return 1-based
     * indexes, with 0 for no match.
     */
    private var _selectedSize = MutableLiveData(1)
    private var _selectedStyle = MutableLiveData(1)

    /**
     * Flow that emits the available text tracks (caption tracks) for the current video.
     * The flow is created lazily on first access.
     */
    override val availableTextTracks: Flow<Array<TrackVariantInfo>> by lazy {
        // lazy caches only the Flow. Each collection queries the player again and emits one array.
        flow { emit(player.availableTrackVariants(TrackVariantInfo.Type.TEXT)) }
    }

    /**
     * LiveData that holds the currently selected subtitle size.
     */
    override val selectedSize: LiveData<Int>
        get() = _selectedSize

    /**
     * LiveData that holds the currently selected subtitle style.
     */
    override val selectedStyle: LiveData<Int>
        get() = _selectedStyle

    /**
     * Gets the currently active subtitle track.
     * Returns the active subtitle track variant information.
     */
    override val activeTrack: TrackVariantInfo
        get() = player.activeTrackVariant(TrackVariantInfo.Type.TEXT)

    /**
     * Sets the preferred subtitle track for the player, or disables subtitles
     * when the track's language code is "off".
     *
     * @param trackVariantInfo Information about the desired subtitle track.
     */
    override fun setSubtitle(trackVariantInfo: TrackVariantInfo) {
        // "off" is a sentinel entry. It clears the text track instead of passing the entry to the
        // player.
        if (trackVariantInfo.languageCode == "off") disableSubtitles()
        else player.setPreferredTrackVariant(TrackVariantInfo.Type.TEXT, trackVariantInfo)
    }

    /**
     * Sets a fixed size for the subtitles and updates the selected size in the LiveData.
     *
     * @param size The size to be applied to the subtitles.
     */
    override fun setSubtitleSize(size: Float) {
        player.captionSettingsSelector.setFixedTextSize(0, size)
        // LiveData.value must be set on the main thread. A size outside the map is still applied
        // but records 0.
        _selectedSize.value = sizeMap(size)
    }

    /**
     * Sets the style (foreground and background colors) for subtitles and updates the selected style in the LiveData.
     *
     * @param foregroundColor The foreground color of the subtitles.
     * @param backgroundColor The background color of the subtitles.
     * @param context The app's context to retrieve color values.
     */
    override fun setSubtitleStyle(foregroundColor: Int, backgroundColor: Int, context: Context) {
        player.captionSettingsSelector.setStyle(
            CaptionStyle(
                foregroundColor,
                backgroundColor,
                0,
                EdgeType.NONE,
                0,
                Typeface.DEFAULT
            )
        )
        // Colour pairs outside the five known styles record 0, although the style is still
        // applied.
        _selectedStyle.value = colorMap(foregroundColor, backgroundColor, context)
    }

    /**
     * Disables subtitles by setting the preferred track to [TrackVariantInfo.NONE].
     */
    override fun disableSubtitles() {
        // Leaves selectedSize and selectedStyle unchanged.
        player.setPreferredTrackVariant(TrackVariantInfo.Type.TEXT, TrackVariantInfo.NONE)
    }

    /**
     * Maps the given foreground and background color to a style index.
     *
     * @param foregroundColor The foreground color of the subtitles.
     * @param backgroundColor The background color of the subtitles.
     * @param context The app's context to retrieve color values.
     * @return The style index corresponding to the provided colors.
     */
    private fun colorMap(foregroundColor: Int, backgroundColor: Int, context: Context) =
        when {
            // Resource colours are resolved on every call. If two pairs resolve to the same
            // values, the first branch wins.
            foregroundColor == ContextCompat.getColor(context, R.color.white) &&
                    backgroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg1) -> 1

            foregroundColor == ContextCompat.getColor(context, R.color.white) &&
                    backgroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg2) -> 2

            foregroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg4) &&
                    backgroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg1) -> 3

            foregroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg1) &&
                    backgroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg3) -> 4

            foregroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg1) &&
                    backgroundColor == ContextCompat.getColor(context, R.color.subtitle_bkg2) -> 5

            else -> 0
        }

    /**
     * Maps a subtitle size to a corresponding index.
     *
     * @param size The size of the subtitle.
     * @return The index corresponding to the provided size.
     */
    private fun sizeMap(size: Float) =
        when (size) {
            // Exact float equality: 29f gives 1, but 29.5f or 30f gives 0.
            29f -> 1
            31f -> 2
            38f -> 3
            48f -> 4
            else -> 0
        }
}
