/*
 * Shows a fixed list of resources as text rows, one row per entry, each showing that entry's name.
 * The rows cannot take key focus.
 */
package tv.garrorel.app.presentation.details.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.databinding.ItemCastInfoViewBinding
import tv.garrorel.app.domain.model.IResourceDomainModel

class CastInfoAdapter(
    val castList: List<IResourceDomainModel>
) : RecyclerView.Adapter<CastInfoAdapter.CastViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):CastViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemCastInfoViewBinding.inflate(inflater, parent, false)
        return CastViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        val cast = castList[position]
        holder.bind(cast)
    }

    override fun getItemCount(): Int {
        return castList.size
    }

    inner class CastViewHolder(var itemcastViewBinding: ItemCastInfoViewBinding): RecyclerView.ViewHolder(itemcastViewBinding.root) {
        fun bind(cast: IResourceDomainModel) {
            itemcastViewBinding.tvCastInfo.text = cast.name
            // Focus is switched off on every bind, recycled holders included, so D-pad navigation
            // moves past the names instead of stopping on each one.
            itemcastViewBinding.tvCastInfo.isFocusable= false
            itemcastViewBinding.tvCastInfo.isFocusableInTouchMode = false
        }
    }
}
