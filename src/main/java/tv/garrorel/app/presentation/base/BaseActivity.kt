/*
 * Base for the app's screens that, beyond setting up the binding, keeps at most one LoadingView
 * dialog through showProgress and hideProgress and offers a lazily built connectivity LiveData;
 * subclasses also take on the error-fragment interfaces it declares.
 */
package tv.garrorel.app.presentation.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.viewbinding.ViewBinding
import tv.garrorel.app.presentation.error.ErrorFragmentManager
import tv.garrorel.app.presentation.error.IErrorResponseFragment

/**
 * Inflates the screen's binding, sets it as content and hands the start intent to setUpActivityUI.
 */
abstract class BaseActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) :
    AppCompatActivity(), ErrorFragmentManager, IErrorResponseFragment {

    /**
     * Null until onCreate inflates it; subclasses read it with !!.
     */
    var binding: VB? = null

    private var loadingView: LoadingView? = null

    private val connectionLiveData by lazy { ConnectionLiveData(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding!!.root)
        setUpActivityUI(intent, savedInstanceState)
    }

    abstract fun setUpActivityUI(data: Intent, savedInstanceState: Bundle?)

    fun getConnectionLiveData(): LiveData<Boolean> = connectionLiveData

    fun showProgress() {
        // Skips when a dialog is already up, and when state is saved, since showing a dialog then
        // would throw.
        if (loadingView == null && !supportFragmentManager.isStateSaved) {
            loadingView = LoadingView().also { it.show(supportFragmentManager, LoadingView::class.simpleName) }
        }
    }

    fun hideProgress() {
        // Clearing the field lets the next showProgress create a fresh dialog.
        loadingView?.dismissAllowingStateLoss()
        loadingView = null
    }
}
