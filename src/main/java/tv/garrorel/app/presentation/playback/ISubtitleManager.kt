/*
 * Declares what a player screen can do with subtitles: choose a text track, restyle it, resize it
 * or switch it off. It also observes the offered tracks and the current style and size selections.
 */
package tv.garrorel.app.presentation.playback

import android.content.Context
import androidx.lifecycle.LiveData
import com.ixletor.vstb7.player.model.TrackVariantInfo
import kotlinx.coroutines.flow.Flow

/**
 * Defines the contract for managing the player's subtitle tracks, style and size.
 */
interface ISubtitleManager {
    fun setSubtitle(trackVariantInfo: TrackVariantInfo)
    fun setSubtitleStyle(foregroundColor: Int, backgroundColor: Int, context: Context)
    fun setSubtitleSize(size: Float)
    fun disableSubtitles()

    /**
     * Emits the text tracks the player offers; the array itself may be null, so collectors must
     * handle that case.
     */
    val availableTextTracks: Flow<Array<TrackVariantInfo>?>

    val activeTrack: TrackVariantInfo

    val selectedStyle: LiveData<Int>

    val selectedSize: LiveData<Int>
}
