/*
 * Holders for the two kinds of browse rows. The hero carousel puts the resources in a ViewPager2
 * that starts at index resources.size, so there is room to page left of the first item. It shows
 * the real position (pager index modulo list size) on a row of tabs that cannot take focus. Paging
 * is driven by D-pad keys and by a runnable handed to bannerScroll on every page change. When
 * paging wraps to real position 0, resetPagerLoopForv is set, and the next onPageSelected jumps
 * back to index resources.size without animation. The cards holder may add a "view_all" card to
 * the end of its list before handing it to its adapter.
 */
package tv.garrorel.app.presentation.browse.presenter

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import tv.garrorel.app.R
import tv.garrorel.app.databinding.HeaderViewBinding
import tv.garrorel.app.databinding.HeroCarouselBinding
import tv.garrorel.app.domain.model.IResourceDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount

sealed class QPViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    class HeroCarouselViewHolder(
        private val binding: HeroCarouselBinding,
        val imageHostAddress: String,
        val bannerScroll: (runnableUpdate: Runnable) -> Unit,
        val navToMenu: () -> Unit,
        val selectItem: (item: ResourceDomainModel) -> Unit,
    ) : QPViewHolder(binding) {
        /**
         * Rebuilt on every bind. It moves one page right, the same way a D-pad right press does,
         * and is passed to bannerScroll each time a page is selected.
         */
        private lateinit var runnableUpdate: Runnable
        private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
        /**
         * Set whenever the next real position is 0. onPageSelected reads it, clears it and snaps
         * the pager back to index resources.size.
         */
        var resetPagerLoopForv = false

        fun bind(
            resources: List<ResourceDomainModel>,
            watchersList: List<WatchersCount>,
            watchersCountMinValue: Long,
        ) {
            runnableUpdate = Runnable {
                val nextPosition = binding.viewPager2.currentItem + 1
                binding.viewPager2.setCurrentItem(nextPosition)
                // bind needs a non-empty list, because the modulo by resources.size divides by
                // zero when the list is empty. Example: with 4 resources and the pager at 7, the
                // next index is 8 and the real position is 0, so tab 0 is selected and the reset
                // flag is set.
                val realPosition = nextPosition % resources.size
                val t = binding.tabLayout.getTabAt(realPosition)
                binding.tabLayout.selectTab(t)
                if (realPosition == 0) {
                    resetPagerLoopForv = true
                }
            }

            val adapter = CategoryAdapter(imageHostAddress, watchersList, watchersCountMinValue)
            adapter.setItem(resources)

            binding.viewPager2.apply {
                this.adapter = adapter
                clipToPadding = false
                clipChildren = false
                offscreenPageLimit = 3
                this.nextFocusDownId = R.id.horizontal_card_view

                // The previous bind's callback goes, so a rebound holder answers each page once.
                pageChangeCallback?.let { this.unregisterOnPageChangeCallback(it) }
                this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        //animated carousel
                        bannerScroll(runnableUpdate)
                        if (resetPagerLoopForv) {
                            resetPagerLoopForv = false
                            // Snapping without animation keeps the pager index between
                            // resources.size and 2 * resources.size. Going right wraps here, and
                            // going left below resources.size goes to the menu instead. The snap
                            // fires onPageSelected again, so bannerScroll is called once more.
                            binding.viewPager2.setCurrentItem(resources.size, false)
                        }
                    }
                }.also { pageChangeCallback = it })

                // Create an illusion of pagination that you can scroll to the left of the first item
                binding.viewPager2.setCurrentItem(resources.size, false)
            }


            //gotta disable tab focus for dpad support
            binding.tabLayout.isFocusable = false
            binding.tabLayout.isFocusableInTouchMode = false
            binding.tabLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Tabs are rebuilt on every bind so that a reused holder does not pile up extra tabs.
            // They are added unselected, and the matching tab is selected below.
            binding.tabLayout.removeAllTabs()

            //add tabs
            for (i in resources.indices) {
                binding.tabLayout.addTab(binding.tabLayout.newTab(), false)
            }

            //check if a selector is required on any of the tabs
            val t = binding.viewPager2.currentItem
            // On a first bind the pager has just been set to resources.size, so this gives 0.
            val realPosition = t % resources.size

            if (realPosition != binding.tabLayout.selectedTabPosition) {
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(realPosition))
            }

            // Right, left and center are consumed on both key down and key up, but they act only
            // on ACTION_UP. Any other key returns false and is handled elsewhere.
            binding.viewPager2.setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            val nextPosition = binding.viewPager2.currentItem + 1
                            binding.viewPager2.setCurrentItem(nextPosition)
                            val realNextPosition = nextPosition % resources.size
                            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(realNextPosition))
                            if (realNextPosition == 0) {
                                resetPagerLoopForv = true
                            }
                        }
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            val nextPosition = binding.viewPager2.currentItem - 1
                            // Example: with 4 resources and the pager at 4 (real position 0), the
                            // next index is 3 and 3 % 4 == 3 == size - 1. So left on the first
                            // real item leaves for the menu instead of paging.
                            val realNextPosition = nextPosition % resources.size
                            if (realNextPosition == resources.size - 1) {
                                //reset to menu bar on left end of list
                                navToMenu()
                            } else {
                                binding.viewPager2.setCurrentItem(nextPosition)
                                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(realNextPosition))
                            }
                        }
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            // The modulo maps the pager index back to the resource shown, for
                            // example index 6 of 4 resources gives resources[2].
                            val item = resources[binding.viewPager2.currentItem % resources.size]
                            selectItem(item)
                        }
                        true
                    }

                    else -> {
                        false
                    }
                }
            }

            // Listeners from earlier binds are cleared first, so only one no-op listener stays
            // attached.
            binding.tabLayout.clearOnTabSelectedListeners()
            binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }

            })
        }

    }

    class HCardsViewHolder(
        val binding: HeaderViewBinding,
        val movieCardAdapter: MovieCardAdapter
    ) :
        QPViewHolder(binding) {

        fun bind(
            watchersList: List<WatchersCount>, titletext: String,
            textViewAll: String, list: ArrayList<IResourceDomainModel>
        ) {
            binding.title.text = titletext
            //add view all option
            if (list.isNotEmpty()) {
                // A list that already ends in a view_all card is skipped, so binding the same list
                // again does not add a second one. The last item must also be a
                // ResourceDomainModel.
                if (list.last() is ResourceDomainModel && (list.last() as ResourceDomainModel).style != "view_all") {
                    // The first item is cast without a check, so a first item of any other type
                    // throws.
                    val firstItem = list.first() as ResourceDomainModel
                    // Adds up count over firstItem.i, counting a null count as 0 and a null i as a
                    // total of 0. Example: counts 10 and 5 give 15, and a list of 12 items gets a
                    // view_all card.
                    val totalItemCount = firstItem.i?.sumOf { item -> item.count ?: 0 } ?: 0
                    if (totalItemCount > list.size) {
                        //means we need a card to show that there are more items
                        if (firstItem.cardType?.lowercase() != "collection") {
                            val viewAllModel = ResourceDomainModel()
                            viewAllModel.style = "view_all"
                            viewAllModel.cardType = "carousel"
                            viewAllModel.localizedName = textViewAll
                            viewAllModel.imageAspectRatio = firstItem.imageAspectRatio
                            viewAllModel.layout = firstItem.layout
                            viewAllModel.i = firstItem.i
                            viewAllModel.title = firstItem.title
                            // This changes the caller's list in place, and the adapter receives
                            // the same list object.
                            list.add(viewAllModel)
                        }
                    }
                }
            }
            //update adapter
            movieCardAdapter.setList(list, watchersList)
        }

    }
}
