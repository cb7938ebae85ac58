/*
 * A video's comments over the home feed (GET v1/video/{id}/comments), scrolled to the comment a deep link
 * named; the title shows the comment count.
 */
package com.miriria.feed.vertical

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.CommentSheetListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.miriria.domain.entities.feed.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import remote.FeedRemoteDataSource
import res.R

/**
 * The comment count and the comment to scroll to come from the arguments that newInstance sets.
 */
class CommentsBottomSheet : BottomSheetDialogFragment() {
    private var actionListener: CommentSheetListener? = null
    private var countListener: CommentSheetListener? = null

    /**
     * Every field defaults to an empty string, so the class has a no-argument constructor.
     */
    class Comment(val commentId: String = "", val userName: String = "", val message: String = "")

    /**
     * The listener is only stored here.
     */
    fun setActionListener(listener: CommentSheetListener) {
        actionListener = listener
    }

    fun setCommentCountListener(listener: CommentSheetListener) {
        countListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // The title uses the count that was passed in, not the number of comments that load.
        view.findViewById<TextView>(R.id.title_text)!!.text = getString(R.string.comments_count, args.getLong("commentCount"))
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        lifecycleScope.launch {
            // The fetch runs on the IO dispatcher; any failure gives an empty list, and the sheet
            // then shows no comments.
            val comments = withContext(Dispatchers.IO) {
                runCatching {
                    // A missing videoId argument puts the word null into the path.
                    FeedRemoteDataSource().result("v1/video/${args.getString("videoId")}/comments", Array<Comment>::class.java).toList()
                }.getOrDefault(emptyList())
            }
            // The adapter is installed only after the fetch returns, so the list stays empty until
            // then.
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = comments.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = "${comments[position].userName}: ${comments[position].message}"
                }
            }
            // indexOfFirst gives -1 when no comment matches, and maxOf turns that into 0. A match
            // at index 7 scrolls to 7; no match starts the list at the top.
            list.scrollToPosition(maxOf(0, comments.indexOfFirst { it.commentId == args.getString("commentId") }))
        }
    }

    companion object {
        fun newInstance(
            topicId: String?, commentCount: Long, videoId: String, userId: String, videoData: VideoInfo,
            isBlocked: Boolean, commentId: String, replyId: String, currentPosition: Long
        ) = CommentsBottomSheet().apply {
            // onViewCreated reads back commentCount, videoId and commentId.
            arguments = Bundle().apply {
                putString("topicId", topicId)
                putLong("commentCount", commentCount)
                putString("videoId", videoId)
                putString("userId", userId)
                // This works because VideoInfo is @Parcelize.
                putParcelable("video_data", videoData)
                putBoolean("isBlocked", isBlocked)
                putString("commentId", commentId)
                putString("replyId", replyId)
                putLong("currentPosition", currentPosition)
            }
        }
    }
}
