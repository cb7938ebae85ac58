// Stand-in for the camera layer's speed-list listener (wk.SpeedAdapter): a tapped speed's position.
package vk

import android.view.View

interface SpeedSelectListener {
    fun onItemSelected(view: View?, position: Int, labels: Array<CharSequence>)
}
