/*
 * Shows a list of contact profiles as focusable tiles, each with an icon chosen by its contact
 * type and a label taken from the first name or, failing that, the full name. The adapter holds
 * the list and the default contact ID. Each view holder reads the list through the outer adapter,
 * so a click reports the profile at the holder's current position to the callback. The tile whose
 * ID matches a non-empty default asks for focus once layout finishes.
 */
package tv.garrorel.app.presentation.profile_select

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ProfileItemBinding
import tv.garrorel.app.network.model.EvergenGetContactResponse

class ProfileAdapter(
    val pofilesList: List<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage>,
    val default: String,
    val onProfileClick: (EvergenGetContactResponse.GetContactResponseMessage.ContactMessage) -> Unit
) : RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val binding =
            ProfileItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Both focus flags are set so a tile can take focus from a remote or keyboard as well as
        // in touch mode, which the default-focus request in bind depends on.
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        return ProfileViewHolder(binding, onProfileClick)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.bind(pofilesList[position])
    }

    override fun getItemCount() = pofilesList.size

    inner class ProfileViewHolder(
        val profileItemBinding: ProfileItemBinding,
        val onProfileClick: (EvergenGetContactResponse.GetContactResponseMessage.ContactMessage) -> Unit
    ) : RecyclerView.ViewHolder(profileItemBinding.root) {
        init {
            itemView.setOnClickListener {
                // The position is read when the click happens rather than captured in bind, so the
                // reported profile stays correct if items shift after binding.
                onProfileClick(pofilesList[bindingAdapterPosition])
            }
        }

        fun bind(contactProfile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage) {

            // Matching is exact and case-sensitive, so for example "kids" gets the yellow fallback
            // icon rather than the star.
            val icon = when (contactProfile.contactType) {
                "add" -> R.drawable.ic_add_profile_plus
                "Kids" -> R.drawable.ic_profile_star
                "Profile" -> R.drawable.ic_profile_green
                "Family" -> R.drawable.ic_profile_family
                else -> R.drawable.ic_profile_yellow
            }

            // An empty default matches nothing, so no tile requests focus in that case.
            if (default.isNotEmpty() && default == contactProfile.contactID) {
                itemView.post {
                    // This code will be executed after the current UI operations
                    itemView.requestFocus()
                }
            }
            // A null first name falls back to the full name.
            profileItemBinding.profileItemText.text = contactProfile.firstName ?: contactProfile.fullName
            profileItemBinding.profileItemImage.setImageResource(icon)
        }
    }
}
