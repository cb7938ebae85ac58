/*
 * A titled list of videos (a challenge's, a hashtag's); tapping a video opens it in the vertical feed.
 */
package fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.feed.vertical.TimelineVerticalActivity
import res.R

/**
 * Subclasses supply the LiveData and start its loading. The base builds the same list layout the
 * rail lists use, and it opens a tapped video in the vertical feed.
 */
abstract class VideoListFragment : Fragment() {
    /** The title and the videos, once loaded (null while loading or after a failure). */
    protected abstract fun videos(): LiveData<Pair<String, List<VideoInfo>>?>

    /**
     * Called once, at the end of onViewCreated, after the observer is attached to the view's
     * lifecycle.
     */
    protected abstract fun load()

    /** The list starts scrolled to this video. */
    protected open val startPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById<TextView>(R.id.title_text)!!
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each emission replaces the whole adapter. A null value, which stands for loading or
        // failure, clears the title and shows an empty list.
        videos().observe(viewLifecycleOwner) {
            title.text = it?.first
            list.adapter = Adapter(it?.second.orEmpty())
            // The scroll is applied again on every emission. A startPosition of 0 leaves the list
            // at its top.
            if (startPosition > 0) list.scrollToPosition(startPosition)
        }
        load()
    }

    private inner class Adapter(private val videos: List<VideoInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = videos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val video = videos[position]
            (holder.itemView as TextView).text = video.title
            // Only the tapped video's id is passed, with "from" set to "DEEPLINK_VIDEO". The rest
            // of the list is not handed to the feed.
            holder.itemView.setOnClickListener {
                startActivity(Intent(requireContext(), TimelineVerticalActivity::class.java)
                    .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", video.videoId))
            }
        }
    }
}
