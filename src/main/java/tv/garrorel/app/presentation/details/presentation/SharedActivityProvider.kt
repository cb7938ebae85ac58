/*
 * Supplies the fragment's host activity on demand; requireActivity throws IllegalStateException if
 * the fragment is not attached when called.
 */
package tv.garrorel.app.presentation.details.presentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class SharedActivityProvider (private val fragment: Fragment) : Function0<FragmentActivity> {
    override operator fun invoke() : FragmentActivity {
        return fragment.requireActivity()
    }
}
