/*
 * The sound screen's content: the sound's title and the videos that use it (the sound comes from the screen's
 * "sound_id" extra); tapping a video opens it in the vertical feed.
 */
package com.miriria.sound.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.feed.vertical.TimelineVerticalActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import sounddata.SoundVideo
import soundviewmodels.SoundDetailViewModel

/**
 * Shows a sound's title over a list of the videos that use it, all driven by the view model.
 */
class SoundDetailFragment : Fragment() {
    private val viewModel: SoundDetailViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById<TextView>(R.id.title_text)!!
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each emission swaps in a new adapter over the whole list; a null sound clears the title
        // and shows no rows.
        viewModel.soundDetail().observe(viewLifecycleOwner) { sound ->
            title.text = sound?.title
            list.adapter = Adapter(sound?.videos.orEmpty())
        }
        // Loading starts after the observer is set; the id comes from the hosting activity's
        // intent, and a missing extra is passed as an empty string.
        viewModel.load(requireActivity().intent.getStringExtra("sound_id").orEmpty())
    }

    /**
     * Inner, so its rows can call the fragment's startActivity and requireContext.
     */
    private inner class Adapter(private val videos: List<SoundVideo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = videos.size

        /**
         * Each row is the inflated item layout itself; its root must be a TextView, because
         * binding casts it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val video = videos[position]
            (holder.itemView as TextView).text = video.title
            // The listener is set again on every bind, so a recycled row opens the video it now
            // shows.
            holder.itemView.setOnClickListener {
                // The feed is told it came from a video deep link and is given that video's id.
                startActivity(Intent(requireContext(), TimelineVerticalActivity::class.java)
                    .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", video.videoId))
            }
        }
    }
}
