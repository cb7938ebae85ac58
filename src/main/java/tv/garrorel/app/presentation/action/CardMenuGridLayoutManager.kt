/*
 * Grid layout manager that keeps D-pad focus in place in the left column and, once given a child
 * count, on the last three positions when moving down.
 */
package tv.garrorel.app.presentation.action

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

class CardMenuGridLayoutManager(private val context : Context,spanCount :Int) :GridLayoutManager(context,spanCount){
    private var fullChildCount : Int? = null

    fun setAdapterChildCount(value:Int){
        fullChildCount = value
    }
    /**
     * Returning focused stops the move: with span 4, position 8 ignores left; with a count of 10,
     * positions 7 to 9 ignore down.
     */
    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        val pos = getPosition(focused)
         when(direction){
            View.FOCUS_LEFT ->{
                if(pos % spanCount == 0){
                    return focused
                }
            }
            View.FOCUS_DOWN ->{
                if(fullChildCount != null)if(pos < (fullChildCount!!) && pos >= ((fullChildCount?.minus(3))!!)){
                    return focused
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction)
    }
}
