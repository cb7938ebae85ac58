/*
 * Shows one of three information pages (about us, privacy policy or terms) in a WebView, picking
 * the page from the "title" intent extra. onCreate inflates the binding, registers the activity in
 * ActivityRegistry and calls loadContent, which starts collecting one view-model flow. When that flow
 * emits a Success state, the handler stores its URL in pageUrl and calls setupWebView, which
 * configures the WebView and loads the URL. PageLoadClient shows progressView while a page loads.
 * onDestroy nulls binding and pageUrl, so the null-safe calls in setupWebView and updateViews do
 * nothing after that point.
 */
package com.miriria.presentation.activities

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import res.R
import base.AppBaseActivity
import common.RequestDefaults
import config.ConfigModule
import databinding.ActivityWebViewBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import state.AboutUsState
import state.PrivacyPolicyState
import state.TermConditionState
import util.ActivityRegistry
import util.LocaleHelper
import viewmodel.WebViewViewModel

class WebViewActivity : AppBaseActivity() {
    private var binding: ActivityWebViewBinding? = null
    /**
     * Only a Success handler writes this, and it does so right before setupWebView reads it.
     */
    private var pageUrl: String? = null
    /**
     * Starts as "", but loadContent replaces it with the intent extra, which may be null.
     */
    private var title: String? = ""

    private val viewModel: WebViewViewModel by viewModel()
    private val config by inject<ConfigModule>(named("config_module"))

    /**
     * Runs before onCreate. The language override has to be applied before resources are first
     * read, so it happens here rather than in onCreate. The Koin lazy delegate resolves config on
     * first access.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = config.getConfig()
        applyOverrideConfiguration(LocaleHelper.createConfiguration(config.language))
        super.attachBaseContext(newBase)
    }

    private fun setupBackButton() {
        binding?.toolbar?.backButton?.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Paired with ActivityRegistry.remove in onDestroy, so the registry holds this activity only
        // while it is alive.
        ActivityRegistry.add(this)
        loadContent()
        setupBackButton()
    }

    // The "title" extra decides which page is loaded.
    private fun loadContent() {
        val intent = intent
        title = intent?.getStringExtra("title")
        updateViews()

        // The extra is compared with localized strings, so the caller must pass the same resource
        // text in the same locale. Any other value, including a missing (null) title, falls
        // through to the terms page.
        if (title == resources.getString(R.string.about_us)) {
            loadAboutUs()
        } else if (title == resources.getString(R.string.privacy_policy)) {
            loadPrivacyPolicy()
        } else {
            loadTermCondition()
        }
    }

    private fun updateViews() {
        binding?.toolbar?.shareButton?.visibility = View.GONE
        binding?.toolbar?.filterButton?.visibility = View.GONE
        binding?.toolbar?.titleText?.visibility = View.VISIBLE
        binding?.toolbar?.titleText?.visibility = View.VISIBLE
        binding?.toolbar?.titleText?.text = title
    }

    /** Shows the progress view while a page is loading and hides it once loaded. */
    class PageLoadClient(private var progressView: LinearLayout?) :
        WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            // isShown also checks the visibility of ancestors. A view whose parent is hidden
            // counts as not shown, so it is set VISIBLE again.
            if (progressView != null) {
                if (!progressView!!.isShown) progressView!!.visibility = View.VISIBLE
            }
        }

        /**
         * A null progressView is allowed, in which case page loads only reach the WebView.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if (progressView != null) {
                if (progressView!!.isShown) progressView!!.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding, so later flow emissions or clicks find a null binding and skip
        // their view updates.
        binding?.unbind()
        binding = null
        pageUrl = null
        ActivityRegistry.remove(this)
    }

    private fun loadAboutUs() {
        // launchIn(this) makes the collection a child of this lifecycleScope coroutine, so it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            createAboutUsFlow().onEach {
                applyAboutUsState(it)
            }.launchIn(this)
        }
    }

    private fun loadTermCondition() {
        lifecycleScope.launch {
            createTermConditionFlow().onEach {
                applyTermConditionState(it)
            }.launchIn(this)
        }
    }

    private fun loadPrivacyPolicy() {
        lifecycleScope.launch {
            createPrivacyPolicyFlow().onEach {
                applyPrivacyPolicyState(it)
            }.launchIn(this)
        }
    }

    private fun createAboutUsFlow(): Flow<AboutUsState> =
        viewModel.aboutUsState(RequestDefaults.params())

    private fun applyAboutUsState(state: AboutUsState) {
        // Only Success changes anything; Loading and Failure leave the WebView as it is.
        when (state) {
            is AboutUsState.Loading -> Unit

            is AboutUsState.Success -> {
                pageUrl = state.data.aboutUsUrl.url
                setupWebView()
            }

            is AboutUsState.Failure -> Unit
        }
    }

    private fun createTermConditionFlow(): Flow<TermConditionState> =
        viewModel.termConditionState(RequestDefaults.params())

    private fun applyTermConditionState(state: TermConditionState) {
        when (state) {
            is TermConditionState.Loading -> Unit
            is TermConditionState.Success -> {
                pageUrl = state.data.aboutUsUrl.url
                setupWebView()
            }
            is TermConditionState.Failure -> Unit
        }
    }

    private fun createPrivacyPolicyFlow(): Flow<PrivacyPolicyState> =
        viewModel.privacyPolicyState(RequestDefaults.params())

    private fun applyPrivacyPolicyState(state: PrivacyPolicyState) {
        when (state) {
            is PrivacyPolicyState.Loading -> Unit
            is PrivacyPolicyState.Success -> {
                pageUrl = state.data.aboutUsUrl.url
                setupWebView()
            }
            is PrivacyPolicyState.Failure -> Unit
        }
    }

    private fun setupWebView() {
        binding?.webView?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        binding?.webView?.isScrollbarFadingEnabled = false
        // A 1 percent initial scale, together with overview mode and the wide viewport, starts the
        // page zoomed out to the screen width.
        binding?.webView?.setInitialScale(1)
        binding?.webView?.settings?.javaScriptEnabled = true
        binding?.webView?.settings?.builtInZoomControls = true
        binding?.webView?.settings?.displayZoomControls = false
        binding?.webView?.settings?.loadWithOverviewMode = true
        binding?.webView?.settings?.useWideViewPort = true
        binding?.webView?.settings?.setSupportZoom(true)
        // These later assignments override the earlier ones, so zoom controls end up both built in
        // and displayed.
        binding?.webView?.settings?.builtInZoomControls = true
        binding?.webView?.settings?.displayZoomControls = true
        binding?.webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        // A new client is attached on every call, holding the progressView that is current at that
        // moment.
        binding?.webView?.webViewClient = PageLoadClient(binding?.progressView)
        binding?.webView?.loadUrl(pageUrl.orEmpty())
    }

    companion object
}
