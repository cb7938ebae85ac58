/*
 * Views of res.R.layout.fragment_web_view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the web-view screen. inflate inflates res.R.layout.fragment_web_view, and the constructor
 * finds the toolbar, progress row and WebView by id, each forced with !!, so a missing id fails at
 * inflation.
 */
class FragmentWebViewBinding private constructor(private val rootView: View) : ViewBinding {
    val toolbarLayout: View = rootView.findViewById<View>(R.id.toolbar_layout)!!
    val progressLayout: LinearLayout = rootView.findViewById<LinearLayout>(R.id.progress_layout)!!
    val webView: WebView = rootView.findViewById<WebView>(R.id.web_view)!!

    override fun getRoot(): View = rootView

    /**
     * Does nothing, because no listeners or variables are held.
     */
    fun unbind() {}

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentWebViewBinding(inflater.inflate(R.layout.fragment_web_view, parent, attachToParent))
    }
}
