/*
 * Lists seasons as focusable rows for D-pad use, and moving focus onto a row selects that season
 * through onSeasonClick. The adapter-wide selectedView remembers the row that was left with an up
 * or down key. The next row to gain focus hands focus back to that row instead of selecting a
 * season. Left and right keys clear the remembered row.
 */
package tv.garrorel.app.presentation.details.presenter

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import tv.garrorel.app.R
import tv.garrorel.app.databinding.ItemSeasonViewBinding
import tv.garrorel.app.domain.model.SeasonsModel

class SeasonAdapter(
    val seasonList: List<SeasonsModel.Season>, val seasonLocalized: String,
    val onSeasonClick:(SeasonsModel.Season) -> Unit
    ) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {
    private var selectedPos = 0
    /**
     * Shared by all holders. It is set on an up or down key and cleared on left, on right, or once
     * focus has been handed back.
     */
    private  var  selectedView: View?= null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemSeasonViewBinding.inflate(inflater, parent, false)
        // Rows must take focus so that the focus listener can drive selection.
        binding.root.isFocusable = true
        binding.root.isFocusableInTouchMode = true
        return SeasonViewHolder(binding,onSeasonClick)
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        holder.bind(seasonList[position])
    }

    override fun getItemCount(): Int {
        return seasonList.size
    }

    inner class SeasonViewHolder(var itemSeasonViewBinding: ItemSeasonViewBinding, onSeasonClick: (SeasonsModel.Season) -> Unit ): RecyclerView.ViewHolder(itemSeasonViewBinding.root) {
        init {
            // on below line we are setting
            // on focus change listener to our item view.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                // on below line we are
                // checking if hasfocus is true or not.
                if (hasFocus) {
                    // A remembered row wins: focus moves back to it, the memory is cleared, and no
                    // season is selected.
                    if (selectedView!= null){
                        // return focus to the previously remembered view
                        if (selectedView != null) {
                            selectedView!!.requestFocus()
                            selectedView = null
                        }
                    }else{
                        // When a row gains focus and no row is remembered, the season at this
                        // holder's position is selected.
                        onSeasonClick(seasonList[bindingAdapterPosition])
                        itemSeasonViewBinding.textView.setTextColor(
                            ContextCompat.getColor(
                                itemSeasonViewBinding.root.context,
                                R.color.white
                            )
                        )
                    }
                }else{
                    itemSeasonViewBinding.textView.setTextColor(
                        ContextCompat.getColor(
                            itemSeasonViewBinding.root.context,
                            R.color.white
                        )
                    )
                }
            }
            itemView.setOnKeyListener { view, i, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                ) {
                    selectedView = null

                    // Left on the first row is consumed, so focus cannot leave the list to the
                    // left.
                    if (bindingAdapterPosition == 0){
                        return@setOnKeyListener true
                    }
                }
               if (event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                ) {
                    selectedView = null
                    // Right is not consumed, so focus still moves normally.
                    return@setOnKeyListener false

                }
               if (event.action == KeyEvent.ACTION_DOWN &&
                    (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    event.keyCode == KeyEvent.KEYCODE_DPAD_UP)
                ) {
                    // Up or down remembers this row before focus leaves. The listener still
                    // returns false, so the move itself goes ahead.
                    selectedView = itemView
                }
                false
            }
        }

        /**
         * Only the name is set here; the text colour is set by the focus listener.
         */
        fun bind(season: SeasonsModel.Season) {
            itemSeasonViewBinding.textView.text = season.name
        }
    }
}
