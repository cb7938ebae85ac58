// Stand-in for the camera layer's filter-list listener (adapter.FilterAdapter): a tapped filter's position.
package callbacks

import android.view.View

interface OptionClickListener {
    fun onOptionClick(view: View?, index: Int, options: Array<out CharSequence>?)
}
