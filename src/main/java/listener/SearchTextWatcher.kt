/*
 * Fetches search suggestions for the text typed in the discover screen's search box.
 */
package listener

import android.text.Editable
import android.text.TextWatcher
import com.miriria.discover.fragment.DiscoverFragment

class SearchTextWatcher(private val fragment: DiscoverFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!s.isNullOrBlank()) fragment.fetchSuggestions(s.toString(), start, start + count)
    }

    override fun afterTextChanged(s: Editable?) {}
}
