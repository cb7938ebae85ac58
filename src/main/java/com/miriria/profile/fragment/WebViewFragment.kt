/*
 * Shows one of three remote pages (about us, terms and conditions or privacy policy) in a WebView,
 * picked by the tab type passed in the navigation arguments. onCreate reads the tab type.
 * onViewCreated then sets the title and starts a coroutine that collects the matching view-model
 * flow. Each Success state stores the page URL in pageUrl and calls configureWebView, which
 * sets up the WebView and loads the URL. A ProgressWebViewClient shows the progress layout while a
 * page loads and hides it when loading finishes, and onDestroy clears the binding and the stored
 * strings.
 */
package com.miriria.profile.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import base.BaseFragment
import config.AppConfig
import databinding.FragmentWebViewBinding
import kotlinx.coroutines.launch
import navargs.WebViewFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import state.AboutUsState
import state.PrivacyPolicyState
import state.TermConditionState
import util.getPrimaryColor
import viewmodel.ProfileViewModel

class WebViewFragment : BaseFragment() {
    private var binding: FragmentWebViewBinding? = null
    /**
     * Holds the tab type text, which both picks the page to load and becomes the toolbar title.
     */
    private var tabType: String? = null
    /**
     * URL from the last Success state of whichever page was requested; configureWebView reads it
     * when loading.
     */
    private var pageUrl: String? = null
    private val viewModel by viewModel<ProfileViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navArgs delegate is only read when an argument bundle exists, since reading it
        // without arguments throws.
        arguments?.let {
            val args: WebViewFragmentArgs by navArgs()
            tabType = args.title.toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        binding?.toolbarLayout?.let { setupToolbar(it) }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.unbind()
        binding = null
        tabType = null
        pageUrl = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeading()
        // Matching is against string resources, so any other value, including a null tab type,
        // falls through to the privacy policy.
        if (tabType == resources.getString(R.string.about_us)) {
            // lifecycleScope ties each collection to the fragment, so the collection is cancelled
            // when the fragment is destroyed.
            lifecycleScope.launch {
                loadAboutUs()
            }
        } else if (tabType == resources.getString(R.string.terms_and_conditions)) {
            lifecycleScope.launch {
                loadTerms()
            }
        } else {
            lifecycleScope.launch {
                loadPrivacy()
            }
        }
        setClickListeners()
    }

    private fun setHeading() {
        getTitleView()?.visibility = View.VISIBLE
        getTitleView()?.text = tabType
        getTitleView()?.setTextColor(Color.parseColor(activity?.getPrimaryColor()))
    }

    private fun setClickListeners() {
        // Back and close both call onBackPressed, so they leave the screen the same way.
        getBackButton()?.setOnClickListener {
            activity?.onBackPressed()
        }
        getCloseButton()?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Suspends while collecting the flow. Loading and Error leave the screen unchanged, and every
     * Success reconfigures and reloads the WebView with the new URL.
     */
    private suspend fun loadAboutUs() = viewModel.getAboutUs(AppConfig.getInstance()).collect {
        when (it) {
            is AboutUsState.Loading -> {
            }
            is AboutUsState.Failure -> {
            }
            is AboutUsState.Success -> {
                pageUrl = it.data.aboutUsUrl.url
                configureWebView()
            }
        }
    }

    private suspend fun loadTerms() = viewModel.getTermsAndConditions(AppConfig.getInstance()).collect {
        when (it) {
            is TermConditionState.Loading -> {
            }
            is TermConditionState.Failure -> {
            }
            is TermConditionState.Success -> {
                // The terms response keeps its link under the same aboutUsUrl field name, so all
                // three loaders share one URL slot.
                pageUrl = it.data.aboutUsUrl.url
                configureWebView()
            }
        }
    }

    private suspend fun loadPrivacy() = viewModel.getPrivacyPolicy(AppConfig.getInstance()).collect {
        when (it) {
            is PrivacyPolicyState.Loading -> {
            }
            is PrivacyPolicyState.Failure -> {
            }
            is PrivacyPolicyState.Success -> {
                pageUrl = it.data.aboutUsUrl.url
                configureWebView()
            }
        }
    }

    /**
     * Does nothing until the binding exists. A wide viewport with overview mode lays the page out
     * at full width and zooms out to fit the screen.
     */
    private fun configureWebView() {
        binding?.webView?.let {
            it.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY;
            it.isScrollbarFadingEnabled = false

            // An initial scale of 1 percent asks for the page to start fully zoomed out, leaving
            // overview mode to fit it.
            it.setInitialScale(1)
            val webSettings = binding?.webView?.settings;
            webSettings?.javaScriptEnabled = true
            webSettings?.builtInZoomControls = true
            webSettings?.displayZoomControls = false
            webSettings?.loadWithOverviewMode = true
            webSettings?.useWideViewPort = true
            webSettings?.setSupportZoom(true)
            webSettings?.builtInZoomControls = true
            webSettings?.displayZoomControls = true
            binding?.webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            // A new client is attached on every load and bound to the current progress layout.
            binding?.webView?.webViewClient = ProgressWebViewClient(binding?.progressLayout)
            binding?.webView?.loadUrl(pageUrl ?: "")
        }
    }

    private class ProgressWebViewClient(private val progressView: LinearLayout?) :
        WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Hides the progress layout only if it is currently on screen.
            progressView?.takeIf { it.isShown }?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shows the progress layout only if it is not already on screen, so repeated page
            // starts leave it visible.
            progressView?.takeUnless { it.isShown }?.visibility = View.VISIBLE
        }
    }
}
