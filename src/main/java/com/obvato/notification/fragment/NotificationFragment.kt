/*
 * The notification list: each notification's text; tapping one about a video opens that video in the
 * vertical feed.
 */
package com.obvato.notification.fragment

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
import repository.NotificationRepository
import res.R
import viewmodel.NotificationViewModel

/**
 * Lists notifications as plain text rows filled from the view model's live list.
 */
class NotificationFragment : Fragment() {
    private val viewModel: NotificationViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each emitted list replaces the adapter as a whole rather than updating rows.
        viewModel.notifications().observe(viewLifecycleOwner) { list.adapter = Adapter(it) }
        // Loading starts only after the observer is attached to the view's lifecycle.
        viewModel.load()
    }

    /**
     * Inner, so a tapped row can call the fragment's startActivity.
     */
    private inner class Adapter(private val items: List<NotificationRepository.Notification>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * Rows are the inflated item layout; its root must be a TextView, because binding casts
         * it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).text = item.message
            // The listener is set again on every bind, so a recycled row acts for the notification
            // it now shows.
            holder.itemView.setOnClickListener {
                // Only notifications with a video id react to a tap; the rest do nothing.
                item.videoId?.let { id ->
                    startActivity(Intent(requireContext(), TimelineVerticalActivity::class.java)
                        .putExtra("from", "DEEPLINK_VIDEO").putExtra("VIDEO_ID", id))
                }
            }
        }
    }
}
