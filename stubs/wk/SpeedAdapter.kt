// Stand-in for the camera layer's speed list (the vertical camera screen's speed sheet): the filter list
// (adapter.FilterAdapter) over the speeds' names and previews; a tap tells the SpeedSelectListener.
package wk

import adapter.FilterAdapter
import android.view.View
import callbacks.OptionClickListener
import vk.SpeedSelectListener

class SpeedAdapter(names: Array<CharSequence?>, listener: SpeedSelectListener, previews: List<Int>, selected: Int) :
    FilterAdapter(names, object : OptionClickListener {
        override fun onOptionClick(view: View?, index: Int, options: Array<out CharSequence>?) =
            listener.onItemSelected(view, index, arrayOf(*options.orEmpty()))
    }, previews, selected)
