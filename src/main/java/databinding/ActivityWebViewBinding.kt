/*
 * Views of res.R.layout.activity_web_view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Binds the web view screen's toolbar, WebView and progress container by id at construction.
 */
class ActivityWebViewBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The view with id toolbar is wrapped in its own binding class; the !! throws if that id is
     * missing.
     */
    val toolbar = LayoutMiririaToolbarBinding(rootView.findViewById<View>(R.id.toolbar)!!)
    val webView: WebView = rootView.findViewById<WebView>(R.id.web_view)!!
    val progressView: LinearLayout = rootView.findViewById<LinearLayout>(R.id.progress_view)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * Inflates with no parent, so the root is attached by the caller.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false))
    }
}
