/*
 * Builds subtitle choice rows in the player settings container from an emitted track array. Each
 * row is labelled with the track's full language name, and its click switches the subtitle,
 * records it in the view model and sends analytics. After a short delay the click also moves the
 * check icon. When the rows are built, the first row and any row matching the active track get the
 * icon.
 */
package tv.garrorel.app.presentation.playback

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.ixletor.vstb7.player.model.TrackVariantInfo

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

import tv.garrorel.app.R
import tv.garrorel.app.presentation.utils.QPUtils

class SubtitleTrackCollector(
  private val list: ArrayList<TrackVariantInfo>,
  private val activity: PlayerActivity
) : FlowCollector<Array<TrackVariantInfo>> {

  override suspend fun emit(value: Array<TrackVariantInfo>) {
    // The list is appended to, not replaced, and the loop walks the whole list. A second emission
    // therefore adds rows again for earlier tracks: emitting 3 tracks and then 2 tracks yields 3 +
    // 5 rows.
    list.addAll(value)
    list.forEachIndexed { index, trackVariantInfo ->
      val view: View = activity.layoutInflater.inflate(R.layout.item_player_settings, null)
      val tvName: TextView = view.findViewById<TextView>(R.id.tv_item_ps_name)!!
      val ivIcon: ImageView = view.findViewById<ImageView>(R.id.iv_item_ps_icon)!!
      // A null language name gives the label "Off".
      val selectedText = QPUtils.getFullLangCode(trackVariantInfo.languageCode) ?: "Off"

      tvName.text = selectedText

      activity.containerPlayerSettings.addView(view)

      view.setOnClickListener { itemView ->
        activity.iSubtitleManager?.setSubtitle(trackVariantInfo)
        // The subtitle is stored only when a non-empty name resolves, so a null or empty name
        // keeps the previous value.
        if (QPUtils.getFullLangCode(trackVariantInfo.languageCode)?.isNotEmpty() == true) {
          activity.viewModel.resourceDomainModel.subtitle = (
            QPUtils.getFullLangCode(
              trackVariantInfo.languageCode
            )
          )
        }
        activity.viewModel.setAnaliticSubtitle()

        // The icon update runs 100 ms after the click and only while the activity is resumed.
        activity.lifecycleScope.launchWhenResumed {
          delay(100)
          // The first row always takes the icon and clears ccEnabled. Any other row does so only
          // if the active track now has its language.
          if (index == 0) {
            activity.viewModel.ccEnabled = false
            itemView.requestFocus()
            for (x in 0 until activity.containerPlayerSettings.childCount) {
              val v = activity.containerPlayerSettings.getChildAt(x)
              v.findViewById<ImageView>(R.id.iv_item_ps_icon)!!.visibility = View.GONE
            }
            ivIcon.visibility = View.VISIBLE
          } else {
            val currentActiveTrack = activity.iSubtitleManager?.activeTrack
            if (currentActiveTrack?.languageCode == trackVariantInfo.languageCode) {
              activity.viewModel.ccEnabled = false
              for (x in 0 until activity.containerPlayerSettings.childCount) {
                val v = activity.containerPlayerSettings.getChildAt(x)
                v.findViewById<ImageView>(R.id.iv_item_ps_icon)!!.visibility = View.GONE
              }
              ivIcon.visibility = View.VISIBLE
            }
          }
        }
      }
      // The first row is marked as it is built. A later row matching the active track clears every
      // icon added so far and takes the icon, so the last match wins.
      if (index == 0) {
        view.requestFocus()
        ivIcon.visibility = View.VISIBLE
      }

      // If activeTrack is null, the comparison is against null, so tracks with a null languageCode
      // match.
      val currentActiveTrack = activity.iSubtitleManager?.activeTrack
      if (currentActiveTrack?.languageCode == trackVariantInfo.languageCode) {
        for (x in 0 until activity.containerPlayerSettings.childCount) {
          val v = activity.containerPlayerSettings.getChildAt(x)
          v.findViewById<ImageView>(R.id.iv_item_ps_icon)!!.visibility = View.GONE
        }
        ivIcon.visibility = View.VISIBLE
      }
    }
  }
}
