/*
 * Shows a storefront tab as a paged vertical list of horizontal card rows, driven by the "sfid"
 * and "tid" arguments and an activity-shared MovieViewModel. onViewCreated starts the first fetch
 * and builds the adapter once the image-resize configuration arrives. It also listens to a
 * Firestore document for live watcher counts and restores row and column focus whenever the view
 * model asks. Two main-looper timers run alongside: one refetches content at a configured
 * interval, and the other shows a resume dialog after a configured idle time, pausing refresh
 * until the user confirms. onPause cancels both timers, onResume restarts them, and onDestroyView
 * detaches the banner handler, the listener and the adapter.
 */
package tv.garrorel.app.presentation.movie

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.DashLayoutBinding
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.HeroCarousalSelector
import tv.garrorel.app.presentation.base.AppDialogFragment
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.browse.presenter.MovieCardPaginationAdapter
import tv.garrorel.app.presentation.browse.presenter.RowsHolderVerticalLinearLayoutManager
import tv.garrorel.app.presentation.menu.NavigationMenuCallback
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow
import tv.garrorel.app.presentation.utils.extensions.collectLifecycleFlow
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.image.ImageSize
import tv.garrorel.app.presentation.utils.new_relic.INewRelic

class MovieFragment : BaseFragment<DashLayoutBinding>(DashLayoutBinding::inflate) {
    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the hosting activity rather than to
     * this fragment.
     */
    val viewModel: MovieViewModel by sharedViewModel()
    private val iNewRelic: INewRelic by inject()
    private val clevertap: IClevertap by inject()

    /**
     * Kept as fields so onDestroyView can remove the snapshot listener registered in
     * getWatcherCount.
     */
    private var docRef: DocumentReference? = null
    private var watcherRegistration: ListenerRegistration? = null
    /**
     * Read from the arguments in onViewCreated and reused by every later fetch, including the
     * periodic refresh and the refetch in onResume.
     */
    private var sfid: String? = null
    private var tid: String? = null
    /**
     * Drives the banner auto-scroll; setupRows builds the adapter only while this is non-null.
     */
    private var handler: Handler? = null

    private var paginationAdapter: MovieCardPaginationAdapter? = null
    /**
     * Becomes true at the first onPause, so onResume refetches only when the user comes back, not
     * on the first open.
     */
    private var notFreshOpen = false
    /**
     * Set when a view-all or Collection card is clicked, then consumed and cleared by the posted
     * block in onResume.
     */
    var retainedRowPosition: Int? = null
    var retainedColumnPosition: Int? = null

    /**
     * Separate handlers let each timer be cancelled with removeCallbacks without touching the
     * other one.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())
    private val interactionIntervalHandler = Handler(Looper.getMainLooper())
    /**
     * Idle timeout action: it stops the content refresh and asks the user to resume. Confirming
     * the dialog restarts both the refresh timer and the idle timer.
     */
    private val interactionIntervalRunnable = Runnable {
        refreshHandler.removeCallbacks(refreshContentRunnable)
        lifecycleScope.launch {
            val textParamKey = viewModel.getLocalizedText("storefront.resume_message")
            val ok = viewModel.getLocalizedText("global.yes")
            AppDialogFragment(textParamKey, ok) {
                triggerPeriodicRefresh()
                updateUserInteractionIntervalTimer()
            }.show(parentFragmentManager, AppDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Reposts itself through triggerPeriodicRefresh, so it keeps firing every refresh interval
     * until onPause or the idle dialog removes it.
     */
    private val refreshContentRunnable = Runnable {
        viewModel.fetchContainers(sfid, tid)
        triggerPeriodicRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sfid = arguments?.getString("sfid")
        tid = arguments?.getString("tid")
        // Only starts the fetch; results reach the list through catalogpageResponse, which
        // setupRows collects.
        viewModel.fetchContainers(sfid, tid)
        setupRows()
        getWatcherCount()
        // Gives D-pad focus to the rows list on the first display.
        binding.rowsHolder.requestFocus()

        // The tab background is applied only when a tab id was passed.
        if (tid.isNullOrEmpty().not()) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.checkForSubscription()
                // Read once, so every later hasSubscription emission loads this same url.
                var url = viewModel.getTabBackgroundUrl(tid ?: "")

                viewModel.hasSubscription.observe(viewLifecycleOwner) { hasSubscription ->
                    if (hasSubscription) {
                        try {
                            // The image is decoded at 100x100 and then stretched as the container
                            // background. A CustomTarget receives the bitmap because the target is
                            // a view background, not an ImageView.
                            Glide.with(binding.dashContainer.context).asBitmap()
                                .apply(RequestOptions().override(100, 100))
                                .load(url)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // The background is swapped in 1000 ms after the bitmap is
                                        // ready.
                                        val handler = Handler()
                                        handler.postDelayed({
                                            binding.dashContainer.background =
                                                BitmapDrawable(binding.dashContainer.resources, resource)
                                        }, 1000)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }
                                });
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
        // The hosting activity must implement CardSelector; otherwise the cast throws
        // ClassCastException.
        collectLifecycleFlow(this, viewModel.selectedCard) { data ->
            (requireActivity() as CardSelector).cardSelect(data)
        }
        // Created after setupRows has only launched its coroutine. launchWhenStarted does not run
        // that block before the fragment starts, so this handler is already set when the adapter
        // is built.
        handler = Handler(Looper.getMainLooper())
        clevertap.onPageView("", "movieScreen")
        // When the view model asks, records the adapter position of the row that currently holds
        // focus.
        collectLifecycleFlow(this, viewModel.saveRowPosition) { isSaveRequired ->
            if (isSaveRequired) {
                val layoutManager = binding.rowsHolder.layoutManager
                viewModel.retainRow(layoutManager?.getPosition(binding.rowsHolder.focusedChild))
            }
        }
        // Scrolls to the requested row, then focuses its inner card list and, if a column was
        // retained, that card. If the row or card is not laid out yet,
        // findViewHolderForAdapterPosition returns null and focus is left unchanged.
        collectLatestLifecycleFlow(this, viewModel.scrollToRowPosition) { position ->
            binding.rowsHolder.scrollToPosition(position)
            val view = binding.rowsHolder.findViewHolderForAdapterPosition(position)?.itemView
            val horizontalCardView = view?.findViewById<RecyclerView>(R.id.horizontal_card_view)
            horizontalCardView?.requestFocus()
            retainedColumnPosition?.let { index ->
                horizontalCardView?.scrollToPosition(index)
                val columnView = horizontalCardView?.findViewHolderForAdapterPosition(index)
                columnView?.itemView?.findViewById<ConstraintLayout>(R.id.video_card_container)
                    ?.requestFocus()
            }
        }
    }

    private fun setupRows() {
        // Once loading ends, the shimmer is stopped and removed from the layout.
        viewModel.showLoading.observe(viewLifecycleOwner, { isLoading ->
            if (isLoading) {
                binding.shimmerLoading.startShimmer()
            } else {
                binding.shimmerLoading.stopShimmer()
                binding.shimmerLoading.visibility = View.GONE
            }
        })
        // Each imageResizeURL emission rebuilds the adapter and layout manager, then collects the
        // paging data.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.getConfigurationParameter("imageResizeURL").flowWithLifecycle(lifecycle)
                .collect { imageResizeUrl ->
                    val viewAllText = viewModel.getTextForView("view_all")
                    val tagFree = viewModel.getTextForView("tag_free")
                    // Resources.getSystem() reports the full display width, not the width of this
                    // fragment's window.
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                    paginationAdapter = handler?.let {
                        val navigationMenuCallback = requireActivity() as NavigationMenuCallback
                        val watchersCount: Long
                        // An empty value or the literal "null" gives 0; any other value goes
                        // through toLong. For example, "25" becomes 25L, and a non-numeric value
                        // throws NumberFormatException.
                        if (viewModel.getWatchersCountValue().isEmpty() || viewModel.getWatchersCountValue() == "null") {
                            watchersCount = 0L
                        } else {
                            watchersCount = viewModel.getWatchersCountValue().toLong()
                        }
                        MovieCardPaginationAdapter(
                            imageResizeUrl,
                            viewAllText,
                            tagFree,
                            bannerScroll = { runnableUpdate ->
                                handler?.removeCallbacksAndMessages(null)
                                handler?.postDelayed(runnableUpdate, 4000L)
                            },
                            onCardClick = { data, cardPosition ->
                                if (data.style == "view_all" || data.containerType == "Collection") {
                                    retainedColumnPosition = cardPosition
                                    val layoutManager =
                                        binding.rowsHolder.layoutManager
                                    retainedRowPosition =
                                        layoutManager?.getPosition(binding.rowsHolder.focusedChild)
                                    viewModel.retainRow(retainedRowPosition)
                                }
                                viewModel.onCardClick(data)
                            },
                            onBannerClick = { data ->
                                (requireActivity() as HeroCarousalSelector).heroSelect(data)
                            },
                            heightCalculate = { maxWidth, ratio ->
                                ImageSize().heightCalculate(maxWidth, ratio)
                            },
                            navigationMenuCallback = navigationMenuCallback,
                            widthDisplay = screenWidth,
                            watchersCountMinValue = watchersCount
                        )
                    }
                    binding.rowsHolder.run {
                        val layoutManagerMovie = RowsHolderVerticalLinearLayoutManager(this.context)
                        // Children are returned to the recycled view pool when the RecyclerView is
                        // detached from its window.
                        layoutManagerMovie.setRecycleChildrenOnDetach(true)
                        layoutManager = layoutManagerMovie
                        adapter = paginationAdapter
                    }
                    // collectLatest cancels an unfinished submitData when a newer PagingData
                    // arrives.
                    viewModel.catalogpageResponse.collectLatest { pagingData ->
                        pagingData?.let { paginationAdapter?.submitData(it) }
                    }
                }
        }
    }

    /**
     * Listens to the stream/live_event document. Each field value that is a map becomes one
     * WatchersCount, and the field names are dropped. A missing or wrongly typed entry becomes 0L
     * or "". For example, {count: 12} gives WatchersCount(12, "", 0, ""). Snapshot errors and
     * missing documents are ignored.
     */
    private fun getWatcherCount() {
        val db = FirebaseFirestore.getInstance()
        docRef = db.collection("stream").document("live_event")
        if (docRef != null) {
            watcherRegistration = docRef?.addSnapshotListener { result, e ->
                if (result != null && result.exists()) {
                    val watcherCountList = result.data?.mapValues {
                        val watchersDetail = it.value as? Map<String, Any>
                        WatchersCount(
                            watchersDetail?.get("count") as? Long ?: 0L,
                            watchersDetail?.get("cty") as? String ?: "",
                            watchersDetail?.get("expiresAt") as? Long ?: 0L,
                            watchersDetail?.get("itemId") as? String ?: ""
                        )
                    }?.values?.toList() ?: emptyList()
                    // If the adapter has not been built yet, this snapshot's counts are not
                    // delivered.
                    paginationAdapter?.getCountData(watcherCountList)
                }
            }
        }
    }
    /**
     * Schedules one refresh after the configured number of milliseconds; "60000" refetches after
     * 60 s. A missing value or a value of 0 or below schedules nothing.
     */
    internal fun triggerPeriodicRefresh() {

        lifecycleScope.launch {
            val refreshRate = viewModel.getAppContentRefreshTimeValue()
            if (refreshRate.hasValue() && refreshRate.toLong() > 0L) {
                refreshHandler.postDelayed(refreshContentRunnable, refreshRate.toLong())
            }
        }
    }

    /**
     * Called on key presses so that each press restarts the idle countdown.
     */
    fun onKeyDown() {
        updateUserInteractionIntervalTimer()
    }

    /**
     * The pending timeout is removed before reposting, so the dialog appears only after a full
     * interval with no key press. For example, "300000" shows it after 5 idle minutes.
     */
    internal fun updateUserInteractionIntervalTimer() {
        lifecycleScope.launch {
            val userInteractionRate = viewModel.getUserIntrectionTimeValue()
            if (userInteractionRate.hasValue() && userInteractionRate.toLong() > 0L) {
                interactionIntervalHandler.removeCallbacks(interactionIntervalRunnable)
                interactionIntervalHandler.postDelayed(
                    interactionIntervalRunnable,
                    userInteractionRate.toLong()
                )
            }
        }
    }

    /**
     * Cancelling both timers here stops refreshes and the idle dialog while the fragment is not
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        notFreshOpen = true
        interactionIntervalHandler.removeCallbacks(interactionIntervalRunnable)
        refreshHandler.removeCallbacks(refreshContentRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Refetches only on a return and only when both ids are present; the first fetch happens
        // in onViewCreated.
        if (notFreshOpen) {
            if (sfid != null && tid != null) {
                viewModel.fetchContainers(sfid, tid)
            }
        }
        if (retainedRowPosition != null && retainedColumnPosition != null) {
            // Posted so that it runs after the pending layout pass. The positions are cleared
            // afterwards, so each click is restored only once.
            binding.rowsHolder.post {
                binding.rowsHolder.scrollToPosition(retainedRowPosition!!)
                val rowsView = binding.rowsHolder.findViewHolderForAdapterPosition(retainedRowPosition!!)?.itemView
                val horizontalCardView = rowsView?.findViewById<RecyclerView>(R.id.horizontal_card_view)?.apply { scrollToPosition(retainedColumnPosition!!) }
                horizontalCardView?.requestFocus()
                horizontalCardView?.findViewHolderForAdapterPosition(retainedColumnPosition!!)?.itemView?.findViewById<ConstraintLayout>(R.id.video_card_container)?.requestFocus()
                retainedRowPosition = null
                retainedColumnPosition = null
            }
        }
        // Both timers are restarted on every resume, including the first one.
        updateUserInteractionIntervalTimer()
        triggerPeriodicRefresh()
    }


    override fun onDestroyView() {
        // Stops pending banner steps before the view they update is destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        watcherRegistration?.remove()
        watcherRegistration = null
        // Releases the adapter from the RecyclerView before the binding goes away.
        binding.rowsHolder.adapter = null // Blank out the adapter.
        super.onDestroyView()
    }
}
