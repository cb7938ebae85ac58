/*
 * Runs a search screen driven by an on-screen keyboard and the D-pad: key buttons edit the search
 * field, and each text change restarts a 700 ms debounce before SearchViewModel is asked to
 * search. The view model's paged results are handed to a paging adapter on a four-column grid, and
 * that adapter's load states decide whether the results header, the grid or the not-found texts
 * show. Before a query, the same grid shows recommended items through a plain adapter, and recent
 * searches fill a row of text views. Key listeners on the root view and on chosen keyboard keys
 * decide when focus may leave the keyboard for the grid.
 */
package tv.garrorel.app.presentation.search.presentation

import android.os.Bundle
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.FragmentSearchBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.search.presenter.SearchAdapter
import tv.garrorel.app.presentation.search.presenter.SearchPaginationAdapter
import tv.garrorel.app.presentation.search.viewmodel.SearchViewModel
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow
import tv.garrorel.app.presentation.utils.image.ImageSize

/**
 * All of its views are reached through the binding, so every setup method runs from onViewCreated
 * after the view exists.
 */
class SearchFragment : BaseFragment<FragmentSearchBinding>(FragmentSearchBinding::inflate) {

    val viewModelSearch: SearchViewModel by sharedViewModel()
    /**
     * Shift state for the keyboard; it is reset to false each time the keyboard is set up.
     */
    private var isCaps: Boolean = false
    private lateinit var speechRecognizer: SpeechRecognizer
    private lateinit var searchPaginationAdapter: SearchPaginationAdapter
    /**
     * The pending debounce coroutine; only the newest one is kept, so an older query cannot run
     * after a newer keystroke.
     */
    var queryTextChangedJob: Job? = null
    /**
     * Set when DPAD_RIGHT is pressed on one of the right-edge keys; the next page of results then
     * pulls focus into the grid.
     */
    internal var isRecycleViewFocused = false

    /**
     * The order matters here: the keyboard and listeners are wired before the observers, and the
     * view model loads entitlements, recommendations and recent searches once per view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initKeyboard()
        setListeners()
        setObservers()
        viewModelSearch.getEntitlements()
        viewModelSearch.getSearchRecommendedItems()
        viewLifecycleOwner.lifecycleScope.launch{
            binding.tvSearch.text = viewModelSearch.getLocalizedText("tabs.search")
        }
        binding.rvSearchResults.apply {
            // The grid uses four columns, so recommended cards and search results share one
            // layout.
            layoutManager = GridLayoutManager(requireContext(), 4)
            setFocusable(true)
            isFocusableInTouchMode = true
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The lateinit adapter belongs to the fragment, not the view, so it is built once and
            // reused when the view is recreated.
            if (!this@SearchFragment::searchPaginationAdapter.isInitialized) {
                searchPaginationAdapter = SearchPaginationAdapter(
                    textFreeTag = viewModelSearch.getLocalizedText("tag_free"),
                    onItemClick = { resource: ResourceDomainModel, position: Int ->
                        viewModelSearch.openDetails(
                            searchItem = resource,
                            totalItems = searchPaginationAdapter.itemCount,
                            itemPosition = position
                        )
                    },
                    getImageUrl = { imageId, aspectRatio, width ->
                        viewModelSearch.getCardImageUrl(
                            id = imageId,
                            aspectRatio = aspectRatio,
                            width = width
                        ).orEmpty()
                    },
                    heightCalculate = { width: Int, ratio: String ->
                        ImageSize().heightCalculate(
                            widthPixels = width,
                            aspectRatio = ratio
                        )
                    }
                )
            }
            // The recommendations observer may later swap in another adapter; the results observer
            // puts this one back.
            binding.rvSearchResults.adapter = searchPaginationAdapter

                // collectLatest drops the handling of an older load state as soon as a newer one
                // arrives.
                searchPaginationAdapter.loadStateFlow.collectLatest {
                    // Results count as not found only once a refresh has finished with zero items;
                    // while loading with zero items, all four views stay hidden.
                    val isNotFound =
                        searchPaginationAdapter.itemCount == 0 && it.refresh is LoadState.NotLoading

                    binding.tvSearchResultsNotFoundDesc.visibility =
                        if (isNotFound) View.VISIBLE else View.GONE
                    binding.tvSearchResultsNotFound.visibility =
                        if (isNotFound) View.VISIBLE else View.GONE
                    binding.tvSearchResults.visibility =
                        if (!isNotFound && searchPaginationAdapter.itemCount > 0) View.VISIBLE else View.GONE
                    binding.rvSearchResults.visibility =
                        if (!isNotFound && searchPaginationAdapter.itemCount > 0) View.VISIBLE else View.GONE

                    // The view model gets 0 for an empty result, and otherwise the number of items
                    // loaded so far, not a final total.
                    if (isNotFound)
                        viewModelSearch.updateItemsCount(0)
                    else
                        viewModelSearch.updateItemsCount(searchPaginationAdapter.snapshot().items.size)
                }
        }
        // Focus starts on the first keyboard key so the D-pad has a starting point.
        binding.keyboard.btnKeyboardFirst.requestFocus()
        // Both the press and the release of DPAD_DOWN re-aim focus: to the grid when it is shown,
        // otherwise back to the first key.
        binding.root.setOnKeyListener { view, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (binding.rvSearchResults.visibility == View.VISIBLE)
                    binding.rvSearchResults.requestFocus()
                else
                    binding.keyboard.btnKeyboardFirst.requestFocus()
            }
            // The listener returns false, so the event still goes on to normal handling.
            false
        }

    }

    private fun setObservers() {
        viewModelSearch.getRecentSearchItems()
        viewModelSearch.recentSearchItems.observe(viewLifecycleOwner) {
            // A null or empty list changes nothing, so the recent row stays in whatever state it
            // already has.
            if (!it.isNullOrEmpty()) {
                it.forEachIndexed { index, s ->
                    val view = binding.llRecentSearch.getChildAt(index + 1) as TextView
                    view.text = s
                    view.visibility = View.VISIBLE
                    view.isFocusable = true
                    view.isFocusableInTouchMode = true
                    // Tapping a recent entry puts its text in the field, which starts the same
                    // debounced search as typing.
                    view.setOnClickListener {
                        binding.etSearch.setText(view.text)
                        binding.etSearch.requestFocus()
                    }
                }
                binding.llRecentSearch.visibility = View.VISIBLE
            }
        }

        viewModelSearch.tvRecentSearches.observe(viewLifecycleOwner) {
            binding.tvRecentSearches.text = it
        }
        viewModelSearch.tvPopularSearches.observe(viewLifecycleOwner) {
            binding.tvPopularSearches.text = it
        }
        viewModelSearch.tvSearchResultsNotFound.observe(viewLifecycleOwner) {
            binding.tvSearchResultsNotFound.text = it
        }
        // A null page means there is no active query, so every result view and not-found view is
        // hidden.
        collectLatestLifecycleFlow(this@SearchFragment, viewModelSearch.searchPageResponse) { value ->
            lifecycleScope.launch {
                if (value == null) {
                    binding.tvSearchResultsNotFoundDesc.visibility = View.GONE
                    binding.tvSearchResultsNotFound.visibility = View.GONE
                    binding.tvSearchResults.visibility = View.GONE
                    binding.rvSearchResults.visibility = View.GONE
                } else {
                    // The query is built before the data is submitted, and the popular-searches
                    // title is hidden because the grid now shows results.
                    viewModelSearch.createSearchQuery()
                    binding.tvPopularSearches.visibility = View.GONE
                    if (this@SearchFragment::searchPaginationAdapter.isInitialized) {
                        // The popular list may have taken the grid; results go back to it.
                        binding.rvSearchResults.adapter = searchPaginationAdapter
                        // submitData is a suspend call, which is why this branch runs inside a
                        // coroutine.
                        searchPaginationAdapter.submitData(value)
                    }
                    // This only takes effect if the user's last key press was DPAD_RIGHT on a
                    // right-edge key.
                    if (isRecycleViewFocused)
                        binding.rvSearchResults.requestFocus()
                }
            }
        }
        viewModelSearch.recommendedSearch.observe(viewLifecycleOwner) { recommendedItems ->
            lifecycleScope.launch {
                val itemsTypeFree =  viewModelSearch.getLocalizedText("tag_free")
                // An empty list leaves the grid and the popular title as they were.
                if (recommendedItems.isNotEmpty()) {
                    binding.tvPopularSearches.visibility = View.VISIBLE
                    // Swapping the grid's adapter here replaces any search results on screen; the
                    // results observer puts the paging adapter back when a page arrives.
                    binding.rvSearchResults.adapter = SearchAdapter(
                        searchDataList = recommendedItems.filterNotNull(),
                        textFreeTag = itemsTypeFree,
                        onItemClick = { resource: ResourceDomainModel, position: Int ->
                            viewModelSearch.openDetails(
                                searchItem = resource,
                                totalItems = recommendedItems.size,
                                itemPosition = position
                            )
                        },
                        getImageUrl = { imageId, aspectRatio, width ->
                            viewModelSearch.getCardImageUrl(
                                id = imageId,
                                aspectRatio = aspectRatio,
                                width = width
                            ).orEmpty()
                        },
                        heightCalculate = { width: Int, ratio: String ->
                            ImageSize().heightCalculate(
                                widthPixels = width,
                                aspectRatio = ratio
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * The field's click listener sends focus back to the keyboard, keeping text entry on the
     * on-screen keys.
     */
    private fun setListeners() = binding.run {
        etSearch.addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Each change, including those made by setText from the keyboard keys, restarts the
            // debounce with the whole current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onQueryTextChange(s.toString())

            override fun afterTextChanged(s: Editable?) = Unit

        })
        etSearch.setOnClickListener {
            binding.keyboard.btnKeyboardFirst.requestFocus()
        }
    }

    /**
     * Example: typing "a", "ab", "abc" within 700 ms cancels the first two jobs, and only "abc" is
     * searched.
     */
    private fun onQueryTextChange(query: String) {
        queryTextChangedJob?.cancel()
        // Debounce typing before searching
        queryTextChangedJob =
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The delay is where cancellation takes effect, so a cancelled job never reaches
                // the view model.
                delay(700L)
                viewModelSearch.resetPageData()
                // Queries of one or two characters hide the result views instead of searching;
                // page data is reset in both cases.
                if (query.length > 2) {
                    viewModelSearch.doSearch(query)
                    binding.llRecentSearch.visibility = View.GONE
                    // For the query "news" the header reads the search_results_info string
                    // followed by "NEWS" in quotes.
                    binding.tvSearchResults.text =
                        "${requireActivity().resources.getString(R.string.search_results_info)} \"${query.uppercase()}\""
                } else {
                    binding.tvSearchResultsNotFound.visibility = View.GONE
                    binding.tvSearchResultsNotFoundDesc.visibility = View.GONE
                    binding.rvSearchResults.visibility = View.GONE
                    binding.tvSearchResults.visibility = View.GONE
                }
            }
    }

    // DPAD_RIGHT on these keys is consumed unless the results list is visible
    private fun setKeyboardKeyListener() {
        // The key texts are checked once, at setup, while the keys are still lowercase, so later
        // shift presses do not change which keys get this listener.
        binding.keyboard.root.children.forEach {
            if (it is Button) {
                // Clear-all is left out even if its text matches.
                if (it.id != R.id.btn_clear_all && (it.text == "g" || it.text == "n" || it.text == "u" || it.text == "2" || it.text == "9" || it.text == ".com")) {
                    it.setOnKeyListener { view, i, keyEvent ->
                        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // Remembers that the user tried to move right, so that the next page
                            // of results pulls focus into the list. Any other key press on these
                            // keys clears the flag.
                            isRecycleViewFocused = true
                            // It returns true, consuming the event, while the grid is hidden, so
                            // focus stays on the keyboard; when the grid is shown, false lets
                            // focus move right.
                            return@setOnKeyListener binding.rvSearchResults.visibility != View.VISIBLE
                        } else {
                            if (keyEvent.action == KeyEvent.ACTION_DOWN) isRecycleViewFocused = false
                            false
                        }
                    }
                }
            }
            if (it is ImageButton) {
                // Backspace blocks DPAD_RIGHT the same way but does not set the focus flag.
                if (it.id == R.id.btn_backspace) {
                    it.setOnKeyListener { _, i, keyEvent ->
                        if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            binding.rvSearchResults.visibility != View.VISIBLE
                        else
                            false
                    }
                }
            }
        }
    }

    private fun initKeyboard() {
        isCaps = false
        // Pressing any letter key adds that key's current text, for example "A" after shift, to
        // the end of the field.
        val keyboardListener = View.OnClickListener { view ->
            binding.etSearch.setText(binding.etSearch.text.toString().plus((view as Button).text))
        }

        binding.keyboard.btnClearAll.setOnClickListener {
            binding.etSearch.setText("")
        }


        binding.keyboard.btnBackspace.setOnClickListener {
            val text = binding.etSearch.text.toString()
            if (text.isNotEmpty()) {
                // Removes the last character, so "tv" becomes "t"; an empty field is left as it
                // is.
                binding.etSearch.setText(text.substring(0, text.length - 1))
            }
        }

        binding.keyboard.btnSpace.setOnClickListener {
            binding.etSearch.setText(binding.etSearch.text.toString().plus(" "))
        }

        // Every Button's text is changed to upper or lower case, except those tagged
        // "notCapitalize".
        binding.keyboard.btnShift.setOnClickListener {
            isCaps = !isCaps
            binding.keyboard.root.children.forEach {
                if (it is Button) {
                    if (it.tag != "notCapitalize") {
                        if (isCaps)
                            it.text = it.text.toString().uppercase()
                        else
                            it.text = it.text.toString().lowercase()
                    }
                }
            }
        }

        // ImageButton is not a subclass of Button, so image keys such as backspace keep their own
        // click listeners.
        binding.keyboard.root.children.forEach {
            if (it is Button) {
                if (it.id != R.id.btn_clear_all) {
                    it.setOnClickListener(keyboardListener)
                }
            }
        }
        // Key listeners are attached last, after the click listeners, and they rely on the key
        // texts still being lowercase.
        setKeyboardKeyListener()
    }

}
