/*
 * Shows contact profiles as RecyclerView rows. The adapter builds each holder with the click
 * callback and binds rows by position. The holder fills in the name, the languages, the
 * caller-supplied labels and an icon picked by contact type. A click on a row passes that row's
 * contact to the callback, and focus on the row sets the manage button's selected state.
 */
package tv.garrorel.app.presentation.setting.items

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.garrorel.app.R
import tv.garrorel.app.databinding.ProfileSetiingItemBinding
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage

/**
 * Rows are read from this list by position for every bind and count, so changes to it show only
 * after the matching RecyclerView notify call.
 */
class UserAdapter(
    val list: ArrayList<GetContactResponseMessage.ContactMessage>,
    val contentTitle: String,
    val displayTitle: String,
    val manageProfile: String,
    val onItemClick: (GetContactResponseMessage.ContactMessage?) -> Unit,
) :
    RecyclerView.Adapter<UserAdapter.UserItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserItemHolder {
        return UserItemHolder(
            ProfileSetiingItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), onItemClick
        )
    }

    override fun onBindViewHolder(holder: UserItemHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * Declared inner so that bind can read the adapter's contentTitle, displayTitle and
     * manageProfile strings.
     */
    inner class UserItemHolder(
        private val binding: ProfileSetiingItemBinding,
        private val itemClick: (GetContactResponseMessage.ContactMessage?) -> Unit,
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: GetContactResponseMessage.ContactMessage?) {
            binding.profileName.text = item?.firstName
            binding.contentTitle.text = contentTitle
            binding.displayTitle.text = displayTitle
            binding.contentTxt.text = item?.contentLanguage
            binding.displayTxt.text = item?.language
            // The type must match exactly, including case. For example, "Kids" gives the star
            // icon, while a null item or an unlisted type such as "kids" falls through to the
            // yellow icon.
            binding.profileImg.setImageResource(
                when (item?.contactType) {
                    "Profile" -> {
                        R.drawable.ic_profile_green
                    }
                    "Family" -> {
                        R.drawable.ic_profile_family
                    }
                    "Kids" -> {
                        R.drawable.ic_profile_star
                    }
                    else -> {
                        R.drawable.ic_profile_yellow
                    }
                }
            )
            binding.manageBtn.text = manageProfile
            // The listener is replaced on every bind, so a recycled holder reports the item it
            // currently shows, which may be null.
            binding.profileContainer.setOnClickListener {
                itemClick(item)
            }
            // The manage button's selected state follows the container's focus, so the button is
            // marked only while its row is focused.
            binding.profileContainer.setOnFocusChangeListener { _, hasFocus ->
                binding.manageBtn.isSelected = hasFocus
            }
        }
    }
}
