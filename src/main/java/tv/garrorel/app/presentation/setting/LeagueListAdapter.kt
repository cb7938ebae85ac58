/*
 * Shows a list of UserSettings entries in a RecyclerView, one inflated row per entry, with the
 * text from lgc and a logo loaded from url. The adapter keeps the list it was given and reads it
 * on each count and bind, so changes to that list only show up after the adapter is notified.
 */
package tv.garrorel.app.presentation.setting

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import tv.garrorel.app.databinding.MyLeagueItemBinding
import tv.garrorel.app.network.model.UserSettings
import tv.garrorel.app.presentation.setting.items.UserPreferenceViewModel

class LeagueListAdapter(private val leagueList: ArrayList<UserSettings>,val viewModel: UserPreferenceViewModel) :
    RecyclerView.Adapter<LeagueListAdapter.LeagueListItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueListItemViewHolder {
        val binding =
            MyLeagueItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LeagueListItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LeagueListItemViewHolder, position: Int)
    {
        // Rows are recycled, so bind has to overwrite every view it sets.
        holder.bind(leagueList[position])


    }

    override fun getItemCount(): Int {
        return leagueList.size
    }

    inner class LeagueListItemViewHolder constructor(val binding: MyLeagueItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(userSetting:UserSettings) {
            binding.leagueName.setText(userSetting.lgc)
            // Glide decodes the image as a bitmap, resizes it to 100 by 100 pixels and crops it to
            // a circle before putting it in the logo view.
            Glide.with(binding.root.context).asBitmap()
                .apply(
                    RequestOptions().override(100, 100)
                ).load(userSetting.url).circleCrop()
                .into(binding.leagueLogo)

        }
    }


}
