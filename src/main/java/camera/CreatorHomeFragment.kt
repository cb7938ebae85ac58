/*
 * The creator's home pager, in its plainest form: it holds whether swiping between its pages is allowed; a
 * camera screen hosted in it turns paging off while it records.
 */
package camera

import androidx.fragment.app.Fragment

class CreatorHomeFragment : Fragment() {
    var pagingEnabled = true
        private set

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }
}
