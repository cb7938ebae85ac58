/*
 * The leaderboard screen's content: one row a creator, best first.
 */
package com.miriria.leaderboard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import viewmodel.LeaderBoardViewModel

/**
 * The rows are plain strings from LeaderBoardViewModel, shown in the order it gives them.
 */
class LeaderBoardFragment : Fragment() {
    private val viewModel: LeaderBoardViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reuses the generic rail list layout, so R.id.rail_list must exist in fragment_rail_list.
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Each list
        // the view model publishes replaces the adapter.
        viewModel.board().observe(viewLifecycleOwner) { rows ->
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = rows.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = rows[position]
                }
            }
        }
        // The load is requested only after the observer is attached, and on each view creation.
        viewModel.load()
    }
}
