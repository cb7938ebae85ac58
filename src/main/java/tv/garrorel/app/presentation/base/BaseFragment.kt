/*
 * Subclasses pass their binding's inflate function; progress calls do nothing when the host is not
 * a BaseActivity.
 */
package tv.garrorel.app.presentation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Inflates the fragment's binding; progress goes to the hosting BaseActivity.
 */
abstract class BaseFragment<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) : Fragment() {

    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView, since _binding is still null then.
     */
    val binding: VB get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater)
        return binding.root
    }

    /**
     * Uses the host's single dialog, so a fragment and its activity never stack two.
     */
    fun showProgress() {
        (activity as? BaseActivity<*>)?.showProgress()
    }

    fun hideProgress() {
        (activity as? BaseActivity<*>)?.hideProgress()
    }
}
