/*
 * The direct-message screen: the inbox of conversations, or one chat with its messages and a field to send one.
 * A subclass (ProfileDMActivity) sets the layout (activity_profile_dm), picks inbox or chat, and opens profiles.
 */
package com.miriria.directmessage

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.AppBaseActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import res.R

open class DirectMessageActivity : AppBaseActivity() {
    /**
     * Its calls all run inside withContext on the IO dispatcher, so the coroutines in this
     * activity can call them from the main thread.
     */
    private val repository = DirectMessageRepository()
    /**
     * Each row pairs its shown text with its click action; show() replaces the whole list, and the
     * adapter reads it at bind time.
     */
    private val rows = ArrayList<Pair<String, () -> Unit>>()
    /**
     * The user name of the open chat; openInbox sets it back to null.
     */
    private var otherUserName: String? = null

    /** Opens the profile of a user that the inbox or the chat shows. */
    open fun openProfile(userId: String) {}

    /**
     * Shows the conversation list and hides the message bar; tapping a row opens that chat with
     * its user name, id and full name.
     */
    fun openInbox() {
        otherUserName = null
        title(getString(R.string.messages_title)) {}
        findViewById<ViewGroup>(R.id.message_bar)!!.visibility = ViewGroup.GONE
        lifecycleScope.launch {
            // A failed inbox load shows an empty list and no error message.
            val conversations = runCatching { repository.inbox() }.getOrDefault(emptyList())
            show(conversations.map { c ->
                "${c.fullName}: ${c.lastMessage}" to { openChat(c.userName, c.userId, c.fullName) }
            })
        }
    }

    /**
     * Shows the message bar, wires its send button to this chat, then loads the chat's messages.
     */
    fun openChat(otherUserName: String, userId: String?, userFullName: String) {
        this.otherUserName = otherUserName
        // Falls back to the user name when the full name is empty; tapping the title opens a
        // profile only when userId is non-null.
        title(userFullName.ifEmpty { otherUserName }) { userId?.let { openProfile(it) } }
        findViewById<ViewGroup>(R.id.message_bar)!!.visibility = ViewGroup.VISIBLE
        val input = findViewById<EditText>(R.id.comment_input)!!
        findViewById<TextView>(R.id.save_button)!!.setOnClickListener {
            val text = input.text.toString().trim()
            // Blank or whitespace-only input sends nothing.
            if (text.isEmpty()) return@setOnClickListener
            lifecycleScope.launch {
                runCatching { repository.send(otherUserName, text) }.onSuccess { sent ->
                    input.setText("")
                    // Builds a new list from the current rows plus the sent line; show() clears
                    // rows before adding, so the copy keeps the earlier lines.
                    show(rows.map { it } + (line(sent) to {}))
                }.onFailure { e ->
                    if (e !is CancellationException) {
                        // Uses the exception's message, or its toString when the message is null.
                        Toast.makeText(this@DirectMessageActivity, e.message ?: e.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        lifecycleScope.launch {
            // A failed load shows an empty chat.
            val messages = runCatching { repository.messages(otherUserName) }.getOrDefault(emptyList())
            show(messages.map { line(it) to {} })
        }
    }

    private fun line(message: DirectMessageRepository.Message) = "${message.from}: ${message.text}"

    private fun title(text: String, onClick: () -> Unit) {
        findViewById<TextView>(R.id.title_text)!!.apply { this.text = text; setOnClickListener { onClick() } }
        // Back goes through the dispatcher, so any registered back callback runs.
        findViewById<android.view.View>(R.id.back_button)!!.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun show(items: List<Pair<String, () -> Unit>>) {
        rows.clear()
        rows.addAll(items)
        val list = findViewById<RecyclerView>(R.id.rail_list)!!
        // The layout manager is set once and kept across later show() calls.
        if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(this)
        // Each call installs a new adapter over rows.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = rows[position].first
                // The click runs the action of the position bound here.
                holder.itemView.setOnClickListener { rows[position].second() }
            }
        }
    }
}
