/*
 * The creator's music picker, in its plainest form: the sounds of the feed's videos in a list. A tapped sound
 * is fetched into the creator's music file (FileUtils.getMusicPath), handed to the camera screens
 * (SharedCreatorViewModel) and the picker closes.
 */
package com.miriria.creator.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.miriria.domain.entities.creator.music.MusicInfo
import config.ConfigModule
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import res.R
import shared.SharedCreatorViewModel
import utils.FileUtils
import java.io.File

class AddMusicFragment : Fragment() {
    private val sharedViewModel: SharedCreatorViewModel by inject()
    /**
     * Only sdkConfig().baseUrl is read from it, as the root of each sound's download URL.
     */
    private val config: ConfigModule by inject(named("config_module"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.add_music, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.music_list)!!
        lifecycleScope.launch {
            // The feed request and its JSON parsing run on IO inside runCatching, so a network
            // error or a missing result or listVideo key becomes a toast and an empty list, and
            // the list still gets its adapter.
            val sounds = withContext(Dispatchers.IO) {
                runCatching {
                    // Videos without a soundId are dropped, and distinctBy keeps the first video
                    // of each sound: soundIds a, a, b give two rows, with a titled by the first
                    // video's soundName.
                    val videos = SdkHttp.call("GET", "v1/feed/home?limit=100").getJSONObject("result").getJSONArray("listVideo")
                    (0 until videos.length()).map { videos.getJSONObject(it) }.filter { it.optString("soundId").isNotEmpty() }
                        .map { MusicInfo(it.getString("soundId"), it.optString("soundName")) }
                        .distinctBy { it.soundId }
                }
            }.getOrElse { Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show(); emptyList() }
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, sounds.map { it.title })
            // position indexes sounds directly, which holds because the adapter rows were built
            // from that same list in the same order.
            list.setOnItemClickListener { _, _, position, _ -> select(sounds[position]) }
        }
    }

    private fun select(info: MusicInfo) {
        val file = File(FileUtils.getMusicPath(requireActivity()))
        // Trailing slashes on the base are trimmed so the join has exactly one: base/ with sound x
        // gives base/media/x.wav.
        val url = config.sdkConfig().baseUrl.trimEnd('/') + "/media/" + info.soundId + ".wav"
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // A non-success status throws through check with a message such as HTTP 404, which
                // is shown as a toast; the body overwrites the music file only after that check
                // passes.
                runCatching { OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { check(it.isSuccessful) { "HTTP ${it.code}" }; file.writeBytes(it.body!!.bytes()) } }
            }.onSuccess {
                // The sound is selected only once its file has been written, and then the picker
                // pops itself off the back stack.
                sharedViewModel.selectMusic(info)
                parentFragmentManager.popBackStack()
            }.onFailure { Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {
        fun newInstance() = AddMusicFragment()
    }
}
