/*
 * Shows the discover screen: a vertical list of widget rails loaded page by page from the
 * presenter, and a search box whose typed text fills a suggestion dropdown and whose submission
 * opens a child search fragment. onViewCreated builds the presenter, adapters and listeners, then
 * loadData collects widgetFlow states into onFeedState, which adds banner placeholders, drops
 * blocked users' entries and hands the widgets to the feed adapter. Typed text reaches
 * searchQuery, whose states go to onSearchResult; that method refills the items list the
 * suggestion adapter was built on, keeping only responses for the latest searchKeyword. The
 * DiscoverListener callbacks turn taps into ACTION_VIEW intents, limited to the app's own package,
 * or into host and SDK callbacks. The presenter must exist before loadData runs, since widgetFlow
 * otherwise returns an idle flow that onFeedState ignores.
 */
package com.miriria.discover.fragment

import adapter.WidgetRailsAdapter
import adapter.SuggestionAdapter
import analytics.GluedInAnalyticsCallback
import analytics.GluedInAnalyticsEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import callback.DiscoverListener
import com.miriria.domain.entities.curation.RailItem
import com.miriria.domain.entities.curation.WidgetData
import com.miriria.domain.entities.discover.DiscoverParams
import com.miriria.domain.entities.discover.DiscoverRequest
import com.miriria.domain.entities.feed.VideoInfo
import common.AppUtils
import base.BaseFragment
import common.MessageUtils
import config.ConfigModule
import databinding.DiscoverBinding
import deeplink.resolveDeepLink
import di.discoverModule
import extensions.DiscoverHelpers
import extensions.getScreenMode
import extensions.isNetworkAvailable
import extensions.pageCount
import extensions.railIndex
import extensions.railItemIndex
import extensions.showLogin
import feed.FeedState
import helpers.updateStatusBar
import helpers.withAppContext
import home.FeedListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import listener.FeedScrollListener
import listener.SearchTextWatcher
import listener.SuggestionClickListener
import mode.UiMode
import block.BlockedUsersStore as BlockList
import status.StatusCode
import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import player.PlayerState
import presenter.DiscoverPresenter
import res.R
import screens.ScreenType
import search.SearchState
import session.SessionManager
import session.UserConfig
import store.DiscoverStore
import types.ContentType
import types.RailType
import types.WidgetType

class DiscoverFragment :
    BaseFragment(),
    DiscoverListener {

    /**
    Current page number for pagination of RecyclerViewAdapter
     */
    private var pageIndex = 1

    /**
     * Loads the discover widgets and the search results
     */
    private var presenter: DiscoverPresenter? = null

    /**
     * Adapter for the discover widget rails
     */
    private var feedAdapter: WidgetRailsAdapter? = null

    /**
     * The adapter for AutoCompleteTextView
     */
    private var suggestionAdapter: SuggestionAdapter? = null

    /**
     * The variable to store the query entered by the user
     */
    private var searchKeyword = ""

    /**
     * Number of widgets added since the last banner, carried over to the next page
     */
    private var bannerOffset = 0

    /**
     * Callback interface of the host activity
     */
    private var homeCallback: FeedListener? = null

    /**
     * Set from the response total and pageLimit only when the first page succeeds.
     */
    private var totalPages = 0
    /**
     * Cleared on every Success state in onFeedState.
     */
    private var loading = false
    /**
     * Number of results asked for per search request in searchQuery.
     */
    private val pageSize = 10
    /**
     * Number of widgets asked for per discover page in widgetFlow; also used with the response
     * total to derive totalPages.
     */
    private val pageLimit = 5
    private var binding: DiscoverBinding? = null
    private var searchJob: Job? = null
    private val sessionManager: SessionManager by inject()
    /**
     * The same list instance is given to the SuggestionAdapter in onViewCreated, so onSearchResult
     * clears and refills this list before calling setItems with it.
     */
    private val items = ArrayList<Any>()
    /**
     * Receives a copy of the video entries of each accepted search result; hashtags are not added
     * to it.
     */
    private val filteredItems = ArrayList<Any>()
    private val userConfig: UserConfig by inject()
    private var analyticsCallback: GluedInAnalyticsCallback? = null
    private val discoverStore: DiscoverStore by inject()
    /**
     * Resolved lazily from Koin under the "config_module" qualifier; every read goes through
     * value, so the module is fetched on first use.
     */
    private val configModule: Lazy<ConfigModule> =
        KoinJavaComponent.inject(ConfigModule::class.java, named("config_module"))
    private var textWatcher: SearchTextWatcher? = null
    private val blockList: Lazy<BlockList> = KoinJavaComponent.inject(BlockList::class.java)
    /**
     * Search page number sent with every search request.
     */
    private val startPage = 1
    /**
     * Upper limit on videos, and separately on hashtags, shown in the suggestion dropdown, so the
     * dropdown holds at most ten entries.
     */
    private val maxPreview = 5

    init {
        // Runs when each instance is constructed, before any of the lazy by inject() fields or the
        // Koin lookups in onViewCreated are resolved, so the discover definitions are registered
        // by the time they are needed.
        loadKoinModules(discoverModule())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an Activity host is checked; with any other context homeCallback stays null, and
        // every use of it is null-safe.
        if (context is Activity) {
            // the host activity has to implement the home callback interface
            try {
                homeCallback = context as FeedListener
            } catch (e: ClassCastException) {
                // The cast throws when the activity does not implement FeedListener; it is
                // rethrown with a message naming the context.
                throw ClassCastException("$context must implement HomeCallbackListener")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback takes part in back
        // handling only while the fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val b = binding
                    // A visible clear icon means submitSearch has shown search results; this
                    // branch resets the search box and state to the plain discover view and
                    // consumes the back press.
                    if (b != null && b.clearIcon.visibility == View.VISIBLE) {
                        b.searchIcon.visibility = View.VISIBLE
                        b.searchContainer.visibility = View.GONE
                        b.searchInput.text = (Editable.Factory.getInstance().newEditable(""))
                        b.clearIcon.visibility = View.GONE
                        b.searchInput.isEnabled = true
                        searchKeyword = ""
                        childFragmentManager.popBackStack()
                        return
                    }

                    // Disabling this callback first makes the following activity back press go to
                    // the next handler instead of re-entering this one, which would loop; the
                    // callback stays disabled afterwards.
                    this.isEnabled = false
                    if (searchActive) {
                        findNavController().popBackStack()
                    }
                    activity?.onBackPressed()
                }
            }
        )

        // The analytics callback is copied once here; when the config has none, the track methods
        // do nothing.
        configModule.value.config.miriRiaAnalyticsCallback?.let {
            analyticsCallback = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DiscoverBinding.inflate(inflater, container, false)
        // Safe to force-unwrap because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroy() {
        // Cancelled before super so no work held in searchJob outlives the fragment; the remaining
        // fields are released together.
        searchJob?.cancel()
        super.onDestroy()
        binding?.unbind()
        binding = null
        presenter = null
        feedAdapter = null
        suggestionAdapter = null
        searchJob = null
        homeCallback = null
        analyticsCallback = null
        textWatcher = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view-bound references are dropped here; presenter and adapters live until
        // onDestroy, so a recreated view reuses them.
        binding?.rootContainer?.removeAllViews()
        binding?.unbind()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        updateStatusBar(requireActivity())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards everything the base class wrote, so a recreated fragment
        // starts from its defaults instead of restoring view or child fragment state.
        outState.clear()
    }

    /**
     * Called during onStart to detach any TextWatcher to prevent duplicate triggers.
     * Clears existing text and re-attaches the TextWatcher for search input.
     */
    override fun onStart() {
        super.onStart()
        // onViewCreated already attached a watcher, so without this removal a second one would be
        // added; clearing the text while no watcher is attached also keeps the reset from starting
        // a search.
        binding?.searchInput?.removeTextChangedListener(textWatcher)
        binding?.searchInput?.setText("")
        bindSearchListeners()
        binding?.clearIcon?.visibility = View.GONE
        binding?.searchIcon?.visibility = View.VISIBLE
        // Removes any search fragment view left in the container from a previous visit.
        binding?.searchContainer?.removeAllViews()
    }

    /**
     * onStop the search text is cleared
     */
    override fun onStop() {
        super.onStop()
        // Detaching before clearing keeps the empty text from reaching the watcher; onStart
        // attaches a fresh one.
        binding?.searchInput?.removeTextChangedListener(textWatcher)
        binding?.searchInput?.setText("")
    }

    /**
     * onViewCreated the presenter, the adapters and the listeners are initialised
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every argument is resolved from Koin by the parameter type of the constructor, which is
        // why the discover module is loaded in init.
        presenter =
            DiscoverPresenter(
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get(),
                KoinJavaComponent.getKoin().get()
            )
        val screen = userConfig.appConfig
        // FULL_UGC hides the back button and TOP_BAR shows it; for any other mode the back button
        // is shown only when the bottom bar is disabled.
        when (getScreenMode(
            screen,
            configModule.value.config,
            sessionManager
        )) {
            UiMode.FULL_UGC -> {
                setTopBarVisible(false)
            }

            UiMode.TOP_BAR -> {
                setTopBarVisible(true)
            }

            else -> {
                if (!configModule.value.config.isBottomBarEnable) {
                    setTopBarVisible(true)
                } else {
                    setTopBarVisible(false)
                }
            }
        }
        binding?.rewardsButton?.visibility =
            if (userConfig.appConfig.rewards.showOnDiscover.not()) View.GONE else View.VISIBLE

        val actualWidth: Double
        val windowManager = activity?.windowManager
        val displayMetrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels

        val horizontalPadding = AppUtils.dpToPx(requireContext(), 12)

        // Width handed to the feed adapter: the screen width minus 12 dp of padding, divided by
        // 3.5. Example: 1080 px wide at density 3 gives (1080 - 36) / 3.5 = 298.28, passed on as
        // 298.
        actualWidth = (screenWidth - horizontalPadding) / 3.5

        feedAdapter = WidgetRailsAdapter(
            requireContext(), sessionManager, configModule.value.config, userConfig.appConfig, actualWidth.toInt(),
            childFragmentManager
        ).also {
            it.setListener(this)
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding?.feedRecycler?.layoutManager = linearLayoutManager
        binding?.feedRecycler?.adapter = feedAdapter

        // The scroll listener receives this fragment, giving it access to the fragment's public
        // paging methods.
        binding?.feedRecycler?.addOnScrollListener(FeedScrollListener(this))

        // Starts the first page load once the presenter and the feed adapter it fills exist.
        loadData()


        // Built on the shared items list, so the dropdown reflects whatever onSearchResult writes
        // there.
        suggestionAdapter = SuggestionAdapter(
            requireContext(), R.layout.item_search_suggestion, R.id.suggestion_title,
            items, SuggestionClickListener(this)
        )
        binding?.searchInput?.setAdapter(suggestionAdapter)
        // Attaches the first watcher; onStart replaces it right after, as described there.
        bindSearchListeners()

        bindSearchClick()
        bindClickListeners()
        lifecycleScope.launch {
            // Logged in the lifecycle scope because the analytics call is a suspend function.
            trackScreen("Discover")
        }
    }

    fun setTopBarVisible(isVisible: Boolean) {
        binding?.backButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun bindSearchListeners() {
        // A new watcher is made on every call and the old reference is overwritten, so callers
        // must remove the previous one first, as onStart and onClearClicked do.
        textWatcher = SearchTextWatcher(this)
        binding?.searchInput?.addTextChangedListener(textWatcher)
        binding?.searchInput?.setOnEditorActionListener(::onEditorAction)
        // A touch on the feed list clears focus from the search box and hides the keyboard.
        binding?.feedRecycler?.setOnTouchListener(::onSearchTouched)
    }

    fun bindSearchClick() {
        binding?.searchIcon?.setOnClickListener(::onSearchClicked)
    }

    fun bindClickListeners() {
        binding?.clearIcon?.setOnClickListener(::onClearClicked)
        binding?.rewardsButton?.setOnClickListener(::onOpenAppClicked)
        binding?.backButton?.setOnClickListener(::onBackClicked)
    }

    fun loadData() {
        // A missing context counts as offline.
        if (context?.let { isNetworkAvailable(it) } == true) {

            // A StateFlow collection never completes on its own, so this keeps running until
            // lifecycleScope is cancelled when the fragment is destroyed.
            lifecycleScope.launch {
                widgetFlow().collect { state ->
                    onFeedState(state)
                }
            }
        } else {
            // Offline with rails already loaded leaves them visible; the empty message replaces
            // the shimmer only when there is nothing to show.
            if (feedAdapter?.isListEmpty() == true) {
                binding?.emptyLayout?.visibility = View.VISIBLE
                binding?.shimmerLayout?.let { DiscoverHelpers.stopShimmer(it) }
                binding?.shimmerContainer?.visibility = View.GONE
                binding?.emptyMessage?.setText(getString(R.string.no_internet))
            }

        }
    }

    private fun onSearchClicked(view: View) {
        // A tap with an empty box does nothing.
        if (binding?.searchInput?.text.toString().count() != 0) {
            submitSearch()
        }
    }

    private fun onClearClicked(view: View) {
        AppUtils.hideKeyboard(requireContext())
        binding?.searchIcon?.visibility = View.VISIBLE
        binding?.searchContainer?.visibility = View.GONE
        // The watcher is removed before clearing so the empty text does not trigger a search, then
        // re-added by bindSearchListeners below.
        binding?.searchInput?.removeTextChangedListener(textWatcher)
        binding?.searchInput?.text = (Editable.Factory.getInstance().newEditable(""))
        binding?.clearIcon?.visibility = View.GONE
        binding?.searchInput?.isEnabled = true
        bindSearchListeners()
        searchKeyword = ""
        // Focus is requested again so the user can type a new query straight away.
        binding?.searchInput?.isFocusable = true
        binding?.searchInput?.isFocusableInTouchMode = true
        binding?.searchInput?.requestFocus()
        // Pops this fragment's child manager back stack, where showSearchFragment adds the
        // search fragment.
        childFragmentManager.popBackStack()
    }

    private fun onOpenAppClicked(view: View) {
        if (activity?.let { isNetworkAvailable(it) } == true) {
            Intent(Intent.ACTION_VIEW).let {
                it.setPackage(context?.packageName)
                // The rewards deep link is filled with the configured app context before parsing;
                // setPackage limits the intent to this app.
                it.data = Uri.parse(
                    getString(R.string.deeplink_rewards).withAppContext(configModule.value.config.appContext)
                )
                context?.startActivity(it)
            }
        } else {
            MessageUtils.showSnackbar(activity, activity?.resources?.getString(R.string.no_internet))
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onEditorAction(
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        var handled = false
        // DONE opens the dropdown and returns true, consuming the action. SEARCH with non-empty
        // text submits but returns false, so the default editor handling still runs; for example
        // SEARCH on "cat" submits and returns false, and SEARCH on "" does nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            binding?.searchInput?.showDropDown()
            handled = true
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH && binding?.searchInput?.text.toString().count() != 0) {

            submitSearch()
        }
        return handled
    }

    private fun onSearchTouched(view: View, event: MotionEvent): Boolean {
        binding?.searchInput?.clearFocus()

        binding?.searchInput?.let {
            DiscoverHelpers.hideKeyboardFrom(it)
        }
        // Returning false leaves the touch to the feed list, so scrolling still works.
        return false
    }

    /**
     * Flow of the discover widgets for the current page.
     */
    fun widgetFlow(): MutableStateFlow<FeedState> =
        presenter?.fetchWidgets(DiscoverParams(ScreenType.DISCOVER.key, pageLimit, pageIndex))
            ?: MutableStateFlow(FeedState.Idle)

    /**
     * Flow of the search results for the given request.
     */
    fun searchFlow(request: DiscoverRequest): StateFlow<SearchState> =
        presenter?.searchDiscover(request) ?: MutableStateFlow(SearchState.Idle)

    /**
     * Searches videos and hashtags for the given text.
     */
    fun searchQuery(text: String) {
        // Surrounding whitespace is stripped only from the request; the keyword stored by
        // fetchSuggestions keeps the text as typed.
        val request = DiscoverRequest(text.trim(), "", pageSize, startPage)
        // Each call cancels the previous collector before starting a new one; onSearchResult
        // also drops late responses for old text by comparing keywords.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            searchFlow(request).collect { state ->
                onSearchResult(state)
            }
        }
    }

    /**
     * This function submits a search query and updates the UI accordingly.
     */
    fun submitSearch() {
        // The keyboard is hidden even when the search cannot run for lack of network.
        AppUtils.hideKeyboard(requireContext())

        if (activity?.let { isNetworkAvailable(it) } == true) {
            var editable: Editable? = null
            binding?.searchInput?.let {
                editable = it.text
            }
            val queryText = editable.toString()
            // Showing the clear icon afterwards marks the search view as open; the back callback
            // in onCreate checks it.
            showSearchFragment(queryText)
            binding?.clearIcon?.visibility = View.VISIBLE
            binding?.searchIcon?.visibility = View.GONE
            binding?.searchInput?.dismissDropDown()
        } else {
            val message = activity?.resources?.getString(R.string.no_internet)
            MessageUtils.showSnackbar(activity, message)
        }
    }

    /**
     * Hides the search results and shows the discover feed again.
     */
    fun showDiscoverFeed() {
        binding?.searchContainer?.visibility = View.GONE
        binding?.feedRecycler?.visibility = View.VISIBLE
    }

    fun setSearchFlag(flag: Boolean) {
        // intentionally empty
    }

    /**
     * The discover feed has no last page.
     */
    fun isLastPage(): Boolean = false

    /**
     *This function shows the SearchFragment and passes the search query as an argument
     */
    fun showSearchFragment(queryText: String) {
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        binding?.searchContainer?.let {
            // Replacing by tag inside the search container keeps at most one search fragment shown
            // there.
            transaction.replace(
                it.id,
                SearchFragment.newInstance(queryText, this),
                SearchFragment::class.java.name
            )
        }

        // Adding to the child back stack lets a pop remove the search fragment again; commit runs
        // asynchronously.
        transaction.addToBackStack(null)
        transaction.commit()

        binding?.searchContainer?.visibility = View.VISIBLE
    }

    /**
     * This function returns the video IDs of the VideoInfo items in the given list.
     */
    fun filterVideoIds(videoList: ArrayList<Any>): ArrayList<String> {
        val ids = ArrayList<String>()
        for (item in videoList) {
            // Items that are not VideoInfo or have an empty id are skipped; order is kept.
            if (item is VideoInfo && item.videoId.isNotEmpty()) {
                ids.add(item.videoId)
            }
        }
        return ids
    }

    /**
     * Stores the user's search text and launches a search for it.
     */
    fun fetchSuggestions(text: String, startIndex: Int, lastIndex: Int) {
        lifecycleScope.launch {
            // The keyword is stored before the search starts so that onSearchResult can tell
            // whether a response belongs to the current text.
            searchKeyword = text
            searchQuery(text)
        }
    }

    /**
     * This function is invoked when the search result is received from the server.
     * Its purpose is to handle the search result.
     * It takes the search result as an argument and returns nothing.
     */

    fun onSearchResult(state: SearchState) {
        if (state is SearchState.Success) {
            val searchData = state.response.data
            // This local name shadows the field; the comparison below reads the field through
            // this.
            val searchKeyword = state.response.searchKeyword

            // Responses for any earlier text are ignored, leaving the current dropdown unchanged.
            if (this.searchKeyword == searchKeyword) {
                items.clear()
                filteredItems.clear()
                var videoItems = searchData.videos
                var hashtagItems = searchData.hashtags

                if (videoItems.isNotEmpty()) {
                    val blockedUserIds = blockList.value.blockedUsers()
                    var itemList = videoItems.toMutableList();
                    // The index advances only when nothing is removed, because removeAt shifts the
                    // next element into slot i. Example: [A(blocked), B] removes A at i = 0,
                    // leaving [B], and B is then checked at the same i = 0.
                    var i = 0
                    while (i < itemList.size) {
                        if (itemList[i].userId in blockedUserIds) {
                            itemList.removeAt(i)

                        } else {
                            i++
                        }

                    }

                    // With maxPreview 5 this is a size of at least 5, so five entries are taken;
                    // for example seven unblocked videos keep the first five, three keep all
                    // three.
                    if (itemList.size > maxPreview - 1) {
                        items.addAll(itemList.subList(0, maxPreview))
                    } else {
                        items.addAll(itemList)
                    }

                    filteredItems.addAll(items)
                }


                if (hashtagItems.isNotEmpty()) {
                    // Same cap as for videos; hashtags are not checked against the block list.
                    if (hashtagItems.size > maxPreview - 1) {
                        items.addAll(hashtagItems.subList(0, maxPreview))
                    } else {
                        items.addAll(hashtagItems)
                    }
                }

                suggestionAdapter?.setItems(items)
                binding?.searchInput?.showDropDown()
            }
        } else if (state is SearchState.Failure) {
            // Only a Failure empties the dropdown; Loading and Idle states leave it as it is.
            suggestionAdapter?.clear()
        }
    }

    /**
     * This function is responsible for handling the various states of the feed.
     * It is called whenever the state of the feed changes.
     * The function receives a parameter state, which is an instance of the sealed class FeedState.
     */

    fun onFeedState(state: FeedState) {
        when (state) {
            is FeedState.Loading -> {
                // The first page replaces the whole content with the shimmer; later pages keep the
                // list visible and show the bottom loader.
                if (pageIndex == 1) {
                    binding?.contentLayout?.visibility = View.GONE
                    binding?.shimmerLayout?.let { DiscoverHelpers.startShimmer(it) }
                    binding?.shimmerContainer?.visibility = View.VISIBLE
                } else {
                    binding?.shimmerLayout?.let { DiscoverHelpers.stopShimmer(it) }
                    binding?.shimmerContainer?.visibility = View.GONE
                    binding?.bottomLoader?.visibility = View.VISIBLE
                }
            }

            is FeedState.Success -> {
                binding?.shimmerLayout?.let { DiscoverHelpers.stopShimmer(it) }
                binding?.shimmerContainer?.visibility = View.GONE
                binding?.contentLayout?.visibility = View.VISIBLE
                binding?.bottomLoader?.visibility = View.GONE
                if (pageIndex == 1) {
                    totalPages = pageCount(
                        state.response.total,
                        pageLimit
                    )
                }
                loading = false
                val response = state.response
                if (response.statusCode == StatusCode.DATA_FOUND.code && response.data.isNotEmpty()) {
                    feedAdapter?.let { adapter ->
                        var items = response.data.toMutableList()

                        val bannerAds =
                            userConfig.appConfig.adsData.admob.bannerAds.discover


                        val mixedList = ArrayList<WidgetData>()

                        // Banners are mixed in only when a banner id is set and afterItem is
                        // nonzero, which also keeps the modulo below from dividing by zero.
                        if (!bannerAds.adId.isBlank() && bannerAds.afterItem != 0) {
                            val interval = bannerAds.afterItem
                            var counter = 0
                            for ((index, item) in items.withIndex()) {
                                mixedList.add(item)
                                counter++
                                val isAdPosition = (index + 1 + bannerOffset) % interval == 0

                                if (isAdPosition) {
                                    // The placeholder sets only the banner content type; the
                                    // blocked-user filter below leaves it alone because that type
                                    // matches neither branch.
                                    mixedList.add(
                                        WidgetData(
                                            contentType = WidgetType.BannerAddType.value
                                        )
                                    )
                                    counter = 0
                                }
                            }
                            // Widgets placed since the last banner on this page, used by the next
                            // page's position check.
                            bannerOffset = counter
                            items = mixedList
                        }
                        val blockedUserIds = blockList.value.blockedUsers()
                        // Removes rail entries whose profile or video belongs to a blocked user;
                        // the data of the response's WidgetData objects is replaced in place.
                        for (item in items) {
                            if (item.contentType == ContentType.USER.value) {
                                val filter = ArrayList<RailItem>()
                                for (i in item.data) {
                                    if (i.profile.userId !in blockedUserIds) {
                                        filter.add(i)
                                    }
                                }
                                item.data = filter
                            } else if (item.contentType == ContentType.VIDEO.value) {
                                val filter = ArrayList<RailItem>()
                                for (i in item.data) {
                                    if (i.video.userId !in blockedUserIds) {
                                        filter.add(i)
                                    }
                                }
                                item.data = filter
                            }
                        }
                        adapter.setItems(items)
                    }
                    binding?.feedRecycler?.visibility = View.VISIBLE
                } else {
                    // A page with no data keeps earlier rails visible; the empty message appears
                    // only when the adapter holds nothing.
                    if (feedAdapter?.isListEmpty() == true) {
                        binding?.feedRecycler?.visibility = View.GONE
                        binding?.emptyLayout?.visibility = View.VISIBLE
                        binding?.emptyMessage?.setText(getString(R.string.no_data_found))
                    } else {
                        binding?.feedRecycler?.visibility = View.VISIBLE
                        binding?.emptyLayout?.visibility = View.GONE
                    }
                }

                // requireArguments throws when the fragment was created without arguments, so they
                // must always be set. A missing key gives null, which does not equal "true".
                val soundTracks = requireArguments().getString("soundTracks")

                if (soundTracks.equals("true")) {
                    var editable: Editable? = null
                    binding?.searchInput?.let {
                        editable = it.text
                    }
                    val queryText = editable.toString()
                    // Opens the search fragment with the current box text on every successful page
                    // while the flag is set.
                    showSearchFragment(queryText)
                }
            }

            is FeedState.Error -> {
                // An error stops the loaders; content already shown stays, and with nothing shown
                // the error message appears.
                binding?.shimmerLayout?.let { DiscoverHelpers.stopShimmer(it) }
                binding?.shimmerContainer?.visibility = View.GONE
                binding?.bottomLoader?.visibility = View.GONE
                binding?.contentLayout?.visibility = View.VISIBLE
                if (feedAdapter?.isListEmpty() == true) {
                    binding?.feedRecycler?.visibility = View.GONE
                    binding?.emptyLayout?.visibility = View.VISIBLE
                    binding?.emptyMessage?.setText(state.message)
                }
            }

            else -> {}
        }
    }

    override fun onHashtagClicked(position: Int, label: String) {
        // Logged-out users are sent to login; logged-in users also need hashtag viewing rights,
        // otherwise they get a toast.
        if (sessionManager.currentUser?.isLoggedIn == true) {
            if (sessionManager.canViewHashtag()) {
                lifecycleScope.launch {
                    trackHashtag(label)
                }
                val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage(context?.packageName)
                val uri = context?.getString(R.string.deeplink_hashtag_feed)
                    ?.let { resolveDeepLink(configModule.value, it) }
                intent.data = Uri.parse(uri)
                // The title is sent with a leading "#", unlike the hashtag rail and title taps,
                // which send the title as given.
                intent.putExtra("hashtag_title", "#$label")
                context?.startActivity(intent)
            } else {
                MessageUtils.showToast(context, resources.getString(R.string.hashtag_not_available))
            }
        } else {
            activity?.let { showLogin(it, configModule, "Discover") }
        }
    }


    // suspend listener functions
    private suspend fun trackScreen(screenName: String) {
        analyticsCallback?.logEvent(GluedInAnalyticsEvent.Screen(screenName))
    }

    private suspend fun trackHashtag(title: String) {
        analyticsCallback?.logEvent(GluedInAnalyticsEvent.Hashtag(title))
    }

    private suspend fun trackRailClick(
        type: String, railPosition: String,
        itemPosition: String, id: String, itemType: String, itemTitle: String
    ) {
        analyticsCallback?.logEvent(
            GluedInAnalyticsEvent.TrackEvent(type, railPosition, itemPosition, id, itemType, itemTitle)
        )
    }

    override fun onVideoClicked(position: Int, video: VideoInfo, doubleTapMoodId: Int) {}

    override fun onVideoListClicked(position: Int, videos: List<VideoInfo>, source: String) {
        if (activity?.let { isNetworkAvailable(it) } == true) {
            Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).let {
                it.setPackage(context?.packageName)
                val uri = if (PlayerState.useNewPlayer()) {
                    context?.getString(R.string.deeplink_new_player)
                        ?.let { path -> resolveDeepLink(configModule.value, path) }
                } else {
                    context?.getString(R.string.deeplink_player)
                        ?.let { path -> resolveDeepLink(configModule.value, path) }
                }
                it.data = Uri.parse(uri)
                val videoList = ArrayList<VideoInfo>()
                // The list goes to the player through PlayerState rather than as an intent extra;
                // only the source id and position travel in the intent.
                for (video in videos as MutableList<VideoInfo>) {
                    videoList.add(video)
                }
                PlayerState.setVideoList(videoList)
                it.putExtra("hashtag_id", source)
                it.putExtra("VIDEO_POSITION", position)
                context?.startActivity(it)
            }
        } else {
            val message = activity?.resources?.getString(R.string.no_internet)
            MessageUtils.showSnackbar(activity, message)
        }
    }

    override fun onRailItemClicked(
        position: Int, railItem: RailItem, name: String,
        railItems: List<RailItem>
    ) {

        // Only a definite no-network answer stops the click; with no activity the check yields
        // null and the click goes on.
        if (activity?.let { isNetworkAvailable(it) } == false) {
            val message = activity?.resources?.getString(R.string.no_internet)
            MessageUtils.showSnackbar(activity, message)
            return
        }

        val railPosition = railIndex(position)
        val itemPosition = railItemIndex(railItems.size, position + 1)
        val id = railItem.id

        lifecycleScope.launch {
            // Logged with fixed "NA" values for type and title and "SHORT" as item type; only
            // positions and id vary.
            trackRailClick(
                "NA", railPosition.toString(),
                itemPosition.toString(), id, "SHORT", "NA"
            )
        }


        if (name == RailType.CATEGORY.value) {
            Intent(Intent.ACTION_VIEW).let {

                // Falls back to the rail item id when the category has no id of its own.
                val id = if (railItem.category.categoryId.isBlank()) {
                    railItem.id
                } else {
                    railItem.category.categoryId
                }
                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = if (PlayerState.useNewPlayer()) context?.getString(R.string.deeplink_new_player)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                else context?.getString(R.string.deeplink_player)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data = Uri.parse(uri)
                it.putExtra("category_id", id)
                it.putExtra("from", "category")
                it.putExtra("VIDEO_POSITION", position)
                context?.startActivity(it)
            }
        } else if (name == RailType.USER.value || name == RailType.PROFILE.value) {
            // Falls back to the rail item id when the profile has no user id.
            val id = if (railItem.profile.userId.isBlank()) {
                railItem.id
            } else {
                railItem.profile.userId
            }

            // With the default profile, the user's own id opens the host's own-profile screen and
            // other ids open the profile deep link; otherwise the SDK callback is asked to open
            // the profile.
            if (configModule.value.config.isDefaultProfile) {
                if (sessionManager.currentUser?.userId == id) {
                    homeCallback?.openOwnProfile()
                } else {
                    Intent(Intent.ACTION_VIEW).let {
                        it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        it.data =
                            Uri.parse(
                                context?.getString(R.string.deeplink_user_profile)
                                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                            )
                        it.putExtra("USER_ID", id)
                        context?.startActivity(it)
                    }
                }
            } else {
                configModule.value.config.gISdkCallback?.openUserProfile(id)

            }
        } else if (name == RailType.VIDEO.value) {


            val ids = ArrayList<String>()
            for (i in railItems) {
                ids.add(i.id)
            }

            // Moves the tapped id to the front so the player starts there. Example: rail [a, b, c]
            // with b tapped gives [a, c] and then [b, a, c]; remove drops only the first matching
            // id.
            ids.remove(railItem.id)
            ids.add(0, railItem.id)

            Intent(Intent.ACTION_VIEW).let {
                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val url = if (PlayerState.useNewPlayer()) context?.getString(R.string.deeplink_new_player)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                else context?.getString(R.string.deeplink_player)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data = Uri.parse(url)
                it.putExtra("from", "DiscoverVideoRail")
                it.putStringArrayListExtra("VIDEO_ID", ids)
                context?.startActivity(it)
            }
        } else if (name == RailType.CHALLENGE.value) {
            Intent(Intent.ACTION_VIEW).let {
                // The challenge rail sends the item id under the "hashtag_id" key, the same key
                // onChallengeClicked uses.
                val id = railItem.id
                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = context?.getString(R.string.deeplink_challenge)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data =
                    Uri.parse(uri)

                it.putExtra("hashtag_id", id)
                context?.startActivity(it)
            }
        } else if (name == RailType.HASHTAG.value) {
            // Falls back to the display name when the hashtag has no title.
            val title = if (railItem.hashtag.title.isBlank()) {
                railItem.displayName
            } else {
                railItem.hashtag.title
            }
            Intent(Intent.ACTION_VIEW).let {
                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = context?.getString(R.string.deeplink_hashtag)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data = Uri.parse(uri)
                it.putExtra("hashtag_title", title)
                context?.startActivity(it)
            }
        }
    }

    override fun onHashtagTitleClicked(position: Int, title: String) {
        if (activity?.let { isNetworkAvailable(it) } == true) {
            Intent(Intent.ACTION_VIEW).let {
                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = context?.getString(R.string.deeplink_hashtag)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data = Uri.parse(uri)
                it.putExtra("hashtag_title", title)
                context?.startActivity(it)
            }
        } else {
            val message = activity?.resources?.getString(R.string.no_internet)
            MessageUtils.showSnackbar(activity, message)
        }
    }

    override fun onChallengeClicked(position: Int, challengeID: String) {
        if (activity?.let { isNetworkAvailable(it) } == true) {
            Intent(Intent.ACTION_VIEW).let {

                it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = context?.getString(R.string.deeplink_challenge)
                    ?.let { path -> resolveDeepLink(configModule.value, path) }
                it.data =
                    Uri.parse(uri)
                it.putExtra("hashtag_id", challengeID)
                context?.startActivity(it)
            }
        } else {
            val message = activity?.resources?.getString(R.string.no_internet)
            MessageUtils.showSnackbar(activity, message)
        }
    }

    override fun onUserClicked(position: Int, userId: String) {
        // The own-profile case skips the network check; only opening another user's profile
        // requires a connection.
        if (configModule.value.config.isDefaultProfile) {
            if (sessionManager.currentUser?.userId == userId) {
                homeCallback?.openOwnProfile()
            } else {
                if (activity?.let { isNetworkAvailable(it) } == true) {
                    Intent(Intent.ACTION_VIEW).let {
                        it.setPackage(context?.packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        val uri = context?.getString(R.string.deeplink_user_profile)
                            ?.let { path -> resolveDeepLink(configModule.value, path) }
                        it.data = Uri.parse(uri)
                        it.putExtra("USER_ID", userId)
                        context?.startActivity(it)
                    }
                } else {
                    val message = activity?.resources?.getString(R.string.no_internet)
                    MessageUtils.showSnackbar(activity, message)
                }
            }
        } else {
            // Without the default profile the SDK callback handles every user, including the
            // current one.
            configModule.value.config.gISdkCallback?.openUserProfile(userId)

        }
    }

    companion object {
        /**
         * When set, a back press also pops the navigation back stack.
         */
        var searchActive = false
    }

}
