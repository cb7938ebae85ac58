/*
 * Runs the home dashboard: a vertical RecyclerView of rows fed by a paging adapter, a live
 * watcher-count document from Firestore, a tab background image and two main-thread timers. Data
 * comes from the shared DashboardViewModel. Paging data and watcher snapshots are pushed into
 * MovieCardPaginationAdapter, and view-model flows ask the fragment to save or scroll to a row.
 * onResume starts the periodic content refresh and the idle timer, and onPause cancels both along
 * with the hero banner handler. Row and column positions captured when a collection or view-all
 * card is chosen are restored once, on the next resume.
 */
package tv.garrorel.app.presentation.browse.presentation

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.DashLayoutBinding
import tv.garrorel.app.domain.model.ResourceDomainModel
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

class DashFragment : BaseFragment<DashLayoutBinding>(DashLayoutBinding::inflate) {


    /**
     * Obtained from the host activity's scope, so this fragment shares one instance with anything
     * else in that activity that asks for it.
     */
    internal val viewModel: DashboardViewModel by sharedViewModel()
    private val clevertap: IClevertap by inject()

    /**
     * Set together with retainedColumnPosition in onCardSelectTrigger and read and cleared in
     * onResume; a restore happens only when both are non-null.
     */
    private var retainedRowPosition: Int? = null
    private var retainedColumnPosition: Int? = null
    private var paginationAdapter: MovieCardPaginationAdapter? = null
    /**
     * Exists only between onResume and onPause; while it is null, scrollBanner posts nothing.
     */
    private var handler: Handler? = null
    /**
     * The last hero-slide runnable from the adapter; onResume reposts it so the carousel resumes
     * after a pause.
     */
    private var latestRunnable: Runnable? = null
    private var docRef: DocumentReference? = null
    private var watcherRegistration: ListenerRegistration? = null
    /**
     * False until the first pause; after that, every resume refreshes all containers.
     */
    private var notFreshOpen: Boolean = false

    private val refreshHandler = Handler(Looper.getMainLooper())
    private val interactionIntervalHandler = Handler(Looper.getMainLooper())
    /**
     * Fires when the idle interval passes with no key input. It stops the periodic refresh and
     * shows a dialog whose lambda restarts both the refresh and the idle countdown.
     */
    private val interactionIntervalRunnable = Runnable {
        refreshHandler.removeCallbacks(refreshContentRunnable)
        lifecycleScope.launch {
            val message = viewModel.getLocalizedText("storefront.resume_message")
            val okText = viewModel.getLocalizedText("global.yes")
            AppDialogFragment(message, okText, "", {
                triggerPeriodicRefresh()
                updateUserInteractionIntervalTimer()
            }).show(parentFragmentManager, AppDialogFragment::class.simpleName)
        }
    }
    /**
     * Re-arms itself: each run refreshes and posts the next run, so it repeats at the configured
     * interval until onPause or the idle runnable removes it.
     */
    private val refreshContentRunnable = Runnable {
        viewModel.refreshAllContainers()
        triggerPeriodicRefresh()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clevertap.onPageView("", "homeScreen")
        // Called in onCreate, so the request runs once per fragment instance, not each time the
        // view is rebuilt.
        viewModel.getData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRows()
        getWatcherCount()

        binding.rowsHolder.requestFocus()

        // On request, stores the adapter position of the row that currently holds focus.
        collectLifecycleFlow(this, viewModel.saveRowPosition) {
            if (it) {
                viewModel.retainRow(binding.rowsHolder.layoutManager?.getPosition(binding.rowsHolder.focusedChild))
            }
        }

        // findViewHolderForAdapterPosition returns null when the row is not laid out yet; in that
        // case the scroll still happens but no inner list gets focus.
        collectLatestLifecycleFlow(this, viewModel.scrollToRowPosition) { rowPosition ->
            binding.rowsHolder.scrollToPosition(rowPosition)
            binding.rowsHolder.findViewHolderForAdapterPosition(rowPosition)?.itemView?.findViewById<RecyclerView>(R.id.horizontal_card_view)
                ?.requestFocus()
        }

    }


    /**
     * Each top-level field of the document is read as a map with count, cty, expiresAt and itemId.
     * Missing or mistyped entries become 0 or "". For example, a field holding {count: 12, cty:
     * "IN"} becomes WatchersCount(12, "IN", 0, "").
     */
    private fun getWatcherCount() {
        val db = FirebaseFirestore.getInstance()
        docRef =
            db.collection("stream").document("live_event")
        // The listener is removed in onDestroyView, so updates arrive only while the view
        // exists.
        watcherRegistration = docRef!!.addSnapshotListener { snapshot: DocumentSnapshot?, e: FirebaseFirestoreException? ->
            if (snapshot != null && snapshot.exists()) {
                val watchers = snapshot.data
                val watchersCount: List<WatchersCount>? = watchers?.map { detail ->
                    val itemDetail = detail.value as? Map<*, *>
                    val count = itemDetail?.get("count") as? Long ?: 0L
                    val country = itemDetail?.get("cty") as? String ?: ""
                    val expiresAt = itemDetail?.get("expiresAt") as? Long ?: 0L
                    val itemId = itemDetail?.get("itemId") as? String ?: ""
                    WatchersCount(count, country, expiresAt, itemId)
                }
                // Snapshots that arrive before setupRows has created the adapter are dropped by
                // the safe call. A missing document or an error delivers nothing.
                paginationAdapter?.getCountData(watchersCount ?: listOf())
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the reference lets getWatcherCount register a fresh listener when the view is
        // created again.
        watcherRegistration?.remove()
        watcherRegistration = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val homeTabId = viewModel.homeTabId

        // Observed with the fragment itself as owner, registered once per attach. Each non-empty
        // tab id loads that tab's background image.
        homeTabId.observe(this) { tabId ->
            if (!tabId.isNullOrEmpty()) {
                lifecycleScope.launch {
                    try {
                        // The image is decoded at 100x100 and set as the dash container background
                        // one second after it is ready.
                        Glide.with(context).asBitmap().apply(RequestOptions().override(100, 100))
                            .load(viewModel.getTabBackgroundUrl(tabId)).into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap, transition: Transition<in Bitmap>?
                                ) {
                                    val handler = Handler()
                                    handler.postDelayed({
                                        binding.dashContainer.background =
                                            BitmapDrawable(context.resources, resource)
                                    }, 1000L)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {}
                            })
                    } catch (e: Exception) {
                        // Background image failures are ignored
                    }
                }
            }
        }
    }

    /**
     * Starts the loading shimmer observer, builds the adapter inside a coroutine because its
     * inputs come from suspend calls, and feeds paging data into it. An emission that arrives
     * before the adapter exists is skipped.
     */
    private fun setupRows() {
        viewModel.showLoading.observe(viewLifecycleOwner) { shouldShowLoading ->
            if (shouldShowLoading) {
                binding.shimmerLoading.startShimmer()
            } else {
                binding.shimmerLoading.stopShimmer()
                binding.shimmerLoading.visibility = View.GONE
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val heroHeightCalculator = ImageSize()

            val videoCardResoution = viewModel.getTextForView()
            val tagFree = viewModel.getLocalizedText("tag_free")
            val width = Resources.getSystem().displayMetrics.widthPixels
            val commonQueryParameter = viewModel.getImageUrlParameter()


            // The adapter hands over each slide runnable; storing it and calling scrollBanner
            // schedules it 4 s later.
            val onHeroSlideTrigger: (runnable: Runnable) -> Unit = { videoRunnable ->
                latestRunnable = videoRunnable
                scrollBanner()
            }

            // Positions are kept only for view_all cards or Collection containers, since only
            // those are restored on return. The row comes from the focused child's position.
            val onCardSelectTrigger: (item: ResourceDomainModel, cardIndex: Int) -> Unit =
                { item, cardIndex ->
                    if (item.style == "view_all" || item.containerType == "Collection") {
                        retainedColumnPosition = cardIndex
                        retainedRowPosition = binding.rowsHolder.layoutManager?.getPosition(binding.rowsHolder.focusedChild)
                    }
                    (activity as? CardSelector)?.cardSelect(item)
                }
            val onMetaDataLoadTrigger: (item: ResourceDomainModel) -> Unit = {
                (requireActivity() as HeroCarousalSelector).heroSelect(it)
            }

            val resultCountTextViewVisibilityTrigger: (oldRow: Int, duration: String) -> Int =
                { oldRow, duration ->
                    heroHeightCalculator.heightCalculate(oldRow, duration)
                }

            val countRequiredVisibility: (count: Long) -> Unit = {}

            val callback = requireActivity() as NavigationMenuCallback

            // An empty config or the literal "null" yields 0; otherwise the string is parsed, so
            // "500" becomes 500L, which is passed to the adapter.
            val watcherConfig = viewModel.getWatchersCountValue()
            val appWatcherCountValue = if (watcherConfig.isNotEmpty()) {
                val watchersCountVal = viewModel.getWatchersCountValue()
                if (watchersCountVal == "null") {
                    0L
                } else {
                    val watchersValue = viewModel.getWatchersCountValue()

                    watchersValue.toLong()
                }
            } else {
                0L
            }


            paginationAdapter = MovieCardPaginationAdapter(
                commonQueryParameter,
                videoCardResoution,
                tagFree,
                onHeroSlideTrigger,
                onCardSelectTrigger,
                onMetaDataLoadTrigger,
                resultCountTextViewVisibilityTrigger,
                RecyclerView.RecycledViewPool(),
                callback,
                width,
                appWatcherCountValue,
            )

            binding.rowsHolder.apply {
                // With recycleChildrenOnDetach, row views go back to the recycled pool when the
                // list is detached.
                layoutManager = RowsHolderVerticalLinearLayoutManager(context).apply {
                    recycleChildrenOnDetach = true
                }
                adapter = paginationAdapter
                // Saved scroll state is reapplied only once the adapter has items, so an empty
                // first page does not consume it.
                adapter?.stateRestorationPolicy =
                    RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            }
        }
        collectLatestLifecycleFlow(this, viewModel.catalogpageResponse) { pagingData ->
            pagingData?.let {
                paginationAdapter?.submitData(it)
            }
        }
    }

    /**
     * Clearing every pending callback first keeps at most one banner step queued. This does
     * nothing while the handler is null or no slide has been reported.
     */
    private fun scrollBanner() {
        latestRunnable?.let {
            handler?.removeCallbacksAndMessages(null)
            handler?.postDelayed(it, 4000)
        }
    }

    override fun onPause() {
        super.onPause()
        notFreshOpen = true
        // Cancels the banner and both timers so nothing fires while the screen is not resumed;
        // onResume recreates the handler.
        handler?.removeCallbacksAndMessages(null)
        interactionIntervalHandler.removeCallbacks(interactionIntervalRunnable)
        refreshHandler.removeCallbacks(refreshContentRunnable)
        handler = null
    }

    /**
     * Reads the interval in milliseconds; for example, "30000" schedules a refresh of all
     * containers 30 s later. A non-positive value disables the refresh.
     */
    internal fun triggerPeriodicRefresh() {
        lifecycleScope.launch {
            val refreshTime = viewModel.getAppContentRefreshTimeValue()
            if (refreshTime.hasValue() && refreshTime.toLong() > 0) {
                refreshHandler.postDelayed(
                    refreshContentRunnable, refreshTime.toLong()
                )
            }
        }
    }

    /**
     * Removing before posting makes each call restart the countdown. For example, with "60000" the
     * resume dialog appears after 60 s with no call here.
     */
    internal fun updateUserInteractionIntervalTimer() {
        lifecycleScope.launch {
            val interactionInterval = viewModel.getUserIntrectionTimeValue()
            if (interactionInterval.hasValue() && interactionInterval.toLong() > 0) {
                interactionIntervalHandler.removeCallbacks(interactionIntervalRunnable)
                interactionIntervalHandler.postDelayed(
                    interactionIntervalRunnable, interactionInterval.toLong()
                )
            }
        }
    }

    /**
     * Each call restarts the idle countdown.
     */
    fun onKeyDown() {
        updateUserInteractionIntervalTimer()
    }

    override fun onResume() {
        super.onResume()
        if(notFreshOpen){
            viewModel.refreshAllContainers()
        }

        // A fresh handler is needed because onPause sets it to null.
        handler = Handler(Looper.getMainLooper())

        scrollBanner()
        if (retainedRowPosition != null && retainedColumnPosition != null) {
            // Posting waits for the next layout pass so the row and card view holders can be
            // found. The row is scrolled first, then the column inside it, then the card container
            // gets focus. Both positions are then cleared so the restore runs only once.
            binding.rowsHolder.post {
                binding.rowsHolder.scrollToPosition(retainedRowPosition!!)
                binding.rowsHolder.findViewHolderForAdapterPosition(retainedRowPosition!!)
                    ?.itemView?.findViewById<RecyclerView>(R.id.horizontal_card_view)
                    ?.let { rowContainer ->
                        rowContainer.scrollToPosition(retainedColumnPosition!!)
                        rowContainer.requestFocus()
                        // Set focus on the restored card
                        rowContainer.findViewHolderForAdapterPosition(retainedColumnPosition!!)
                            ?.itemView?.findViewById<ConstraintLayout>(R.id.video_card_container)
                            ?.requestFocus()
                    }
                // Reset retained positions
                retainedRowPosition = null
                retainedColumnPosition = null
            }
        }
        // Started on every resume, matching their removal in onPause.
        updateUserInteractionIntervalTimer()
        triggerPeriodicRefresh()
    }

}
