/*
 * Zero-argument function that returns the fragment captured at construction, usable as an owner
 * producer.
 */
package tv.garrorel.app.presentation.error

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

internal class ErrorFragmentOwner(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke() = fragment
}
