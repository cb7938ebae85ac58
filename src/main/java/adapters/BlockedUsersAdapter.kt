/*
 * Rows of the blocked accounts list (res.R.layout.item_blocked_user): the user's name, which opens the profile, and
 * an unblock button.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import callbacks.BlockedUserClickListener
import com.miriria.domain.entities.feed.UserInfo
import res.R
import session.SessionManager

/**
 * Rows match by userId and compare contents by equality, so a new list after an unblock only
 * removes or rebinds the rows that changed.
 */
class BlockedUsersAdapter(private val session: SessionManager) :
    ListAdapter<UserInfo, BlockedUsersAdapter.Holder>(object : DiffUtil.ItemCallback<UserInfo>() {
        override fun areItemsTheSame(old: UserInfo, new: UserInfo) = old.userId == new.userId
        override fun areContentsTheSame(old: UserInfo, new: UserInfo) = old == new
    }) {
    // Each !! makes inflation fail at once if item_blocked_user has no title_text or
    // unblock_button.
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.title_text)!!
        val unblock: View = view.findViewById<View>(R.id.unblock_button)!!
    }

    // Null until setClickListener is called, so taps before that do nothing.
    private var listener: BlockedUserClickListener? = null

    fun setClickListener(listener: BlockedUserClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocked_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = getItem(position)
        holder.name.text = user.userName
        // A user without a userId opens no profile.
        holder.name.setOnClickListener { user.userId?.let { listener?.openProfile(it) } }
        // The position is read when the tap happens, so it follows later list changes. It is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.unblock.setOnClickListener { listener?.onUnblockClick(holder.bindingAdapterPosition, user) }
    }
}
