/*
 * Shows the detail screen for one resource, which it reads from a DetailsViewModel shared with the
 * activity. onViewCreated wires clicks and key handling, then observes LiveData and flows from the
 * view model to fill the title, description, price, seasons, episodes and category rows. It also
 * sends each play-button outcome to login, subscription, upgrade, player or dialog handling. A
 * Firestore snapshot listener on one document feeds live watcher counts to both the count label
 * and the category adapter, and onDestroyView removes it. Work needing fragment access is handed
 * to action objects that receive this fragment, and clickTabId links the tab click handlers to the
 * focus listeners.
 */
package tv.garrorel.app.presentation.details.presentation

import android.annotation.TargetApi
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.R
import tv.garrorel.app.databinding.VhDetailsBinding
import tv.garrorel.app.domain.model.ContainerDomainModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.model.WatchersCount
import tv.garrorel.app.domain.util.getDateMilli
import tv.garrorel.app.domain.util.isBetween
import tv.garrorel.app.domain.util.showCountLabel
import tv.garrorel.app.domain.util.showLiveLabel
import tv.garrorel.app.domain.util.timestampToDate
import tv.garrorel.app.domain.util.toShortString
import tv.garrorel.app.network.model.upi.VodCatalogResponse.GetVODCatalogResponseMessage.VodDetailMessage
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.details.DetailsActivity
import tv.garrorel.app.presentation.details.presenter.EpisodeAdapter
import tv.garrorel.app.presentation.details.presenter.QPHCardsAdapter
import tv.garrorel.app.presentation.details.viewmodel.ButtonAction
import tv.garrorel.app.presentation.details.viewmodel.DetailsViewModel
import tv.garrorel.app.presentation.error.IErrorResponseFragment
import tv.garrorel.app.presentation.parent.IParentDialog
import tv.garrorel.app.presentation.subscription.dialog.SubscriptionDialogFragment
import tv.garrorel.app.presentation.upgrade.UpgradeActivity
import tv.garrorel.app.presentation.upgrade.dialog.UpgradeDialogFragment
import tv.garrorel.app.presentation.utils.extensions.collectLatestLifecycleFlow
import tv.garrorel.app.presentation.utils.extensions.collectLifecycleFlow
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil
import android.content.Intent
import android.view.KeyEvent
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The binding is inflated through BaseFragment, and resource data is always read through
 * viewModel._resourceDomainModel rather than fragment arguments.
 */
class DetailsFragment : BaseFragment<VhDetailsBinding>(VhDetailsBinding::inflate) {
    internal val viewModel: DetailsViewModel by sharedViewModel()
    private val newRelicUtil: INewRelicUtil by inject()

    /**
     * Lets the watch button take focus only the first time enableWatchButton shows it; later
     * calls, which come with each text or offset update, leave focus where the user moved it.
     */
    private var tvWatchCanRequestFocus = true
    /**
     * Id of the tab view last clicked. The tab focus listeners read it to restore the clicked
     * background when focus leaves. It starts at 0 and tvTabDetailsClick sets it to the episodes
     * tab.
     */
    var clickTabId = 0

    private var docRef: DocumentReference? = null
    /**
     * Kept so onDestroyView can detach the Firestore listener; without removal the callback would
     * keep firing after the view is gone.
     */
    private var watcherCountRegistration: ListenerRegistration? = null
    lateinit var map: LinkedHashMap<String?, ContainerDomainModel>

    internal var episodeAdapter: EpisodeAdapter? = null

    /**
     * Receives every watcher-count snapshot; while it is null, snapshots skip it and only this
     * screen's label is updated.
     */
    internal var categoryAdapter: QPHCardsAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the view model's catalog load; the fragment only reacts to what the view model
        // later emits through the observers below.
        viewModel.getTVodCatolog()
        binding.tvWatch.setOnClickListener {
            viewModel.onPlayButtonClick()
        }
        // Firestore delivers snapshots asynchronously, so showCountLabel and showLiveLabel below
        // set the initial label state before the first count arrives.
        getWatcherCount()
        showCountLabel(binding.countLinearLayout, viewModel._resourceDomainModel)
        showLiveLabel(binding.txtLive, viewModel._resourceDomainModel)
        // Series and episodes send downward focus to the episodes tab; every other type goes to
        // the line-up tab.
        if (viewModel._resourceDomainModel.type == "tvepisode" || viewModel._resourceDomainModel.type == "tvseries") binding.tvWatch.nextFocusDownId =
            R.id.tv_tab_episodes
        else binding.tvWatch.nextFocusDownId = R.id.tv_tab_line_up

        // Consumes D-pad left key-downs on the watch button so focus cannot move sideways from it;
        // every other key returns false and gets default handling.
        binding.tvWatch.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> return@setOnKeyListener true
                }
            }
            false
        }

        binding.tvTrailer.setOnClickListener {
            viewModel.onTrailerClick()
        }
        // While the watch button is not visible, key-down events reaching the root are consumed,
        // holding navigation until enableWatchButton shows the button.
        binding.root.setOnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN && binding.tvWatch.visibility != View.VISIBLE) {
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Each emitted playback item is first reported through newRelicUtil with the page name,
        // then passed to the host; the cast fails if the host is not a DetailsActivity.
        collectLifecycleFlow(viewModel.startPlayer) {
            newRelicUtil.playBackRelicEvent(it, "DetailsPage")
            (requireActivity() as DetailsActivity).startPlayer(it)
        }
        // Routes the play-button outcome. The upgrade, player and instruction branches call
        // resetBtnPlayAction after acting so the value is not handled again when the observer
        // re-attaches; the login and subscribe branches do not reset here.
        viewModel.playButtonAction.observe(viewLifecycleOwner) {
            when (it) {
                is ButtonAction.LOGIN_SCREEN -> {
                    (requireActivity() as DetailsActivity).goToLogin()
                }
                is ButtonAction.SUBSCRIBE_SCREEN -> {
                    lifecycleScope.launch {
                        // The subscription action is a suspend-invoked object that receives this
                        // fragment, so it runs inside the fragment's lifecycle scope.
                        ShowSubscriptionInfoAction(this@DetailsFragment)()
                    }
                }
                is ButtonAction.UPGRADE_SCREEN -> {
                    val intent = Intent(requireContext(), UpgradeActivity::class.java)
                    intent.putExtra("tv.garrorel.app.presentation.upgrade.GOLD", true)
                    startActivity(intent)
                    viewModel.resetBtnPlayAction()
                }
                is ButtonAction.PLAYER_SCREEN -> {
                    viewModel.onActionStartPlay()
                    viewModel.resetBtnPlayAction()
                }
                is ButtonAction.TVOD_INSTRUCTION -> {
                    // tvodDialog = true selects the dialog variant shown for this action;
                    // goToUpgrade below shows the default variant.
                    UpgradeDialogFragment(tvodDialog = true)
                        .show(parentFragmentManager, UpgradeDialogFragment::class.java.simpleName)
                    viewModel.resetBtnPlayAction()
                }
                else -> {}
            }
        }
        collectLifecycleFlow(viewModel.goToUpgrade) {
            if (it) UpgradeDialogFragment()
                .show(parentFragmentManager, UpgradeDialogFragment::class.java.simpleName)
        }
        // When the view model flags this case, the host activity, cast to IErrorResponseFragment,
        // shows the error screen for this fixed message key.
        collectLatestLifecycleFlow(viewModel.showLocaleInfoDialog) {
            if (it) {
                (requireActivity() as IErrorResponseFragment).showErrorRespFragment(
                    "playback.error.40050151"
                )
            }
        }

        // TVOD resources hide the whole tab area and keep the stream info container; other
        // purchase types show the tabs and hide stream info. The match ignores case, so "tvod" is
        // treated the same.
        if (viewModel._resourceDomainModel.purchaseType.equals("TVOD", ignoreCase = true)) {
            binding.rlTabContainer.visibility = View.GONE
            binding.tabDivider.visibility = View.GONE
            binding.tvTabLineUp.visibility = View.GONE
            binding.tvTabEpisodes.visibility = View.GONE
        } else {
            binding.streamInfoContainer.visibility = View.GONE
            binding.rlTabContainer.visibility = View.VISIBLE
            binding.tabDivider.visibility = View.VISIBLE
            binding.tvTabLineUp.visibility = View.VISIBLE
            binding.tvTabEpisodes.visibility = View.VISIBLE
        }
        binding.tvPlayAgain.setOnClickListener {
            viewModel.onPlayAgainButtonClicked()
        }
        viewModel.title.observe(viewLifecycleOwner) {
            binding.tvShowTitle.text = it
        }
        // Sets the content type label now; the started-lifecycle block below sets it again after
        // the localized tab text loads.
        setRatingMetadata(viewModel._resourceDomainModel)
        viewModel.description.observe(viewLifecycleOwner) {
            binding.tvShowDescription.text = it
        }
        setupButtons()

        viewModel.partner.observe(viewLifecycleOwner) {
            // An empty partner string leaves the title the layout already holds.
            if (it.isNotEmpty()) {
                binding.seePartnerTitle.text = it
            }
        }

        // launchWhenCreated holds bindSeasons until the view lifecycle is at least CREATED.
        viewModel.seasons.observe(viewLifecycleOwner) { seasons ->
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                bindSeasons(seasons)
            }
        }
        // Each emission only triggers episodePages with this fragment; the page value is not
        // passed, so that function reads state through the fragment or view model.
        collectLatestLifecycleFlow(viewModel.episodePageResponse) {
            episodePages(this@DetailsFragment)
        }
        // Each new URL enqueues a fresh Coil load that targets the background image view.
        viewModel.backgroundImageUrl.observe(viewLifecycleOwner) { url ->
            binding.backgroundImage.apply {
                Coil.imageLoader(context).enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .target(this)
                        .build()
                )
            }
        }


        // Category rows bind only once the view lifecycle reaches STARTED, because
        // launchWhenStarted holds the work until then.
        viewModel.recommenderAndSimilarList.observe(viewLifecycleOwner) { containers ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                bindCategoryRows(containers)
            }
        }

        viewModel.genreMetaData.observe(viewLifecycleOwner) { genre ->
            binding.tvYear.text = genre
        }

        collectLatestLifecycleFlow(viewModel.continueSubscriptionDialog) {
            if (it) {
                SubscriptionDialogFragment().show(
                    parentFragmentManager,
                    SubscriptionDialogFragment::class.java.simpleName
                )
            }
        }

        // A null value means no PIN prompt; a non-null resource asks the host activity, cast to
        // IParentDialog, to show the parent PIN prompt for that resource.
        collectLatestLifecycleFlow(viewModel.showParentPinDialogForResource) {
            it?.let { resourceDomainModel ->
                (requireActivity() as IParentDialog).showParentPin(resourceDomainModel)
            }
        }
        // One specific code clears the session through the host. Any other code opens an error
        // screen keyed by the code with an api.error. prefix; for example, code X1 gives
        // api.error.X1.
        collectLatestLifecycleFlow(viewModel.apiErrorCode) {
            if (it == "eV2124") {
                (requireActivity() as IErrorResponseFragment).cleanSession()
            } else {
                (requireActivity() as IErrorResponseFragment).showErrorRespFragment("api.error.$it")
            }
        }

        // getLocalizedMessage suspends, so the line-up tab title is filled from a coroutine once
        // the view is started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            binding.tvTabLineUp.text = viewModel.getLocalizedMessage("more_info")
            setRatingMetadata(viewModel._resourceDomainModel)
        }
        // Installs the tab handlers and marks the episodes tab as selected by default.
        tvTabDetailsClick()

    }

    /**
     * Listens to the live_event document in the stream collection. Each top-level field is read as
     * a map with count, cty, expiresAt and itemId. Missing or mistyped values fall back to 0 or an
     * empty string, and a field that is not a map gives an all-default entry. The full list goes
     * to categoryAdapter, and the entry whose itemId equals the current resource id drives this
     * screen's count. Listener errors are ignored.
     */
    private fun getWatcherCount() {
        val db = FirebaseFirestore.getInstance()
        //Passing name of document and collection
        docRef = db.collection("stream").document("live_event")
        watcherCountRegistration = docRef?.addSnapshotListener { snapshot, _ ->
            if (snapshot != null) {
                if (snapshot.exists()) {
                    // For example, a field holding count 12 and itemId abc becomes
                    // WatchersCount(12, "", 0, "abc").
                    val liveCount = snapshot.data?.map { (_, value) ->
                        val itemMap = value as? Map<String, Any>
                        // Firestore returns whole numbers as Long, so a value stored as a double
                        // fails this cast and falls back to 0; expiresAt below follows the same
                        // rule.
                        val count = (itemMap?.get("count") as? Long) ?: 0
                        val cty = (itemMap?.get("cty") as? String) ?: ""
                        val expiresAt = (itemMap?.get("expiresAt") as? Long) ?: 0
                        val itemId = (itemMap?.get("itemId") as? String) ?: ""
                        WatchersCount(
                            count,
                            cty,
                            expiresAt,
                            itemId
                        )
                    } ?: emptyList()

                    categoryAdapter?.getCountData(liveCount)

                    // Null when no entry matches the resource id; in that case the count layout is
                    // hidden and the text is set to "0".
                    val watcherCount = liveCount.find { it.itemId == viewModel._resourceDomainModel.id }?.count
                    if (watcherCount != null) {
                        // The visibility update waits until the view is started, since snapshots
                        // can arrive while the fragment is stopped.
                        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                            updateWatcherCountVisibility(watcherCount)
                        }
                    }
                    var count = watcherCount?.toShortString()
                    if (count != null) {
                        binding.txtWatchCount.text = count
                    } else {
                        binding.countLinearLayout.visibility = View.GONE
                        count = "0"
                        binding.txtWatchCount.text = count
                    }

                }
            }
        }
    }

    /**
     * The episodes tab starts selected. Line-up shows team line-up and hides the episodes group and
     * partner views. Episodes shows its group and hides team line-up and partner views. Each click
     * resets the other tab to the normal selector.
     */
    private fun tvTabDetailsClick() {
        binding.tvTabLineUp.setOnClickListener {
            binding.detailsEpisodesGroup.visibility = View.GONE
            binding.teamLineUpValue.visibility = View.VISIBLE
            binding.seePartnerTitle.visibility = View.GONE
            binding.seePartnerValue.visibility = View.GONE
            // Only the other tab's background is reset here; the clicked tab's own background
            // comes from its focus listener in addFocusChangeListeners.
            binding.tvTabEpisodes.setBackgroundResource(R.drawable.details_tab_selector)
            // Recorded so the line-up focus listener can restore the clicked background when focus
            // leaves this tab.
            clickTabId = binding.tvTabLineUp.id
        }
        binding.tvTabEpisodes.setOnClickListener {
            binding.detailsEpisodesGroup.visibility = View.VISIBLE
            binding.teamLineUpValue.visibility = View.GONE
            binding.seePartnerTitle.visibility = View.GONE
            binding.seePartnerValue.visibility = View.GONE
            binding.tvTabLineUp.setBackgroundResource(R.drawable.details_tab_selector)
            clickTabId = binding.tvTabEpisodes.id
        }
        // Sets the clicked background and clickTabId together, so the episodes focus listener
        // keeps the tab marked as selected when focus moves away.
        binding.tvTabEpisodes.setBackgroundResource(R.drawable.details_tab_click_bkcg)
        clickTabId = binding.tvTabEpisodes.id
    }

    override fun onResume() {
        super.onResume()
        // Refreshes button state on every resume, so the buttons reflect changes made while
        // screens started from here, such as login, upgrade or the player, were in front.
        viewModel.updateButtonInfo()
    }

    override fun onDestroyView() {
        // Removed before super so the snapshot callback, which writes to binding, stops before the
        // view is torn down; clearing the field lets a recreated view register afresh.
        watcherCountRegistration?.remove()
        watcherCountRegistration = null
        super.onDestroyView()
    }

    private fun isUHD(): Boolean {
        val display = requireActivity().windowManager.defaultDisplay
        val p = getDisplaySize(display)
        return p.x >= 3840 && p.y >= 2160
    }

    private fun getDisplaySize(display: Display): Point {
        val p = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDisplaySizeV23(display, p)
        } else {
            getDisplaySizeV17(display, p)
        }
        return p
    }

    // For devices on API level 23+
    @TargetApi(Build.VERSION_CODES.M)
    private fun getDisplaySizeV23(display: Display, outSize: Point) {
        val mode = display.supportedModes
        if (mode.isNotEmpty()) {
            val m = mode[0]
            outSize.x = m.physicalWidth
            outSize.y = m.physicalHeight
        }
    }

    // For devices below API level 23
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun getDisplaySizeV17(display: Display, outSize: Point) {
        display.getRealSize(outSize)
    }

    /**
     * Maps the resource type to a fixed English label; null data or any type not listed falls
     * through to "Movie".
     */
    private fun setRatingMetadata(data: ResourceDomainModel?) {
        val rating = when (data?.type) {
            "tvepisode" -> "Episode"
            "sportclip" -> "Sportclip"
            "sporthighlight" -> "Sports"
            "liveevent" -> "Live Event"
            "tvseries" -> "Series"
            else -> "Movie"
        }
        binding.txtContentType.text = rating
    }

    /**
     * Scrolls the episode list through its LinearLayoutManager with a fresh RecyclerView.State. A
     * failed cast to a linear layout manager, or any other exception, is caught and only printed,
     * so callers continue normally.
     */
    internal fun smoothScrollToPosition(position: Int) {
        try {
            val layoutManager = binding.rvEpisodes.layoutManager as LinearLayoutManager
            layoutManager.smoothScrollToPosition(binding.rvEpisodes, RecyclerView.State(), position)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty gives "". "usd" in any case gives "USD". Anything else is parsed as HTML, so
     * an entity such as "&euro;" becomes "€".
     */
    private fun getCurrencySymbol(currencyCode: String?): String {
        return when {
            currencyCode.isNullOrEmpty() -> ""
            currencyCode.equals("usd", true) -> {
                currencyCode.uppercase()
            }
            else -> {
                HtmlCompat.fromHtml(currencyCode, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            }
        }
    }

    /**
     * Reads system resources, so this is the display width in pixels, independent of this
     * fragment's own configuration.
     */
    internal fun getDeviceWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Picks the rental notice from two facts: whether the event is inside its upcoming window, and
     * whether the user is subscribed. Non-live types, or live events outside the window, get
     * earlyRent or unRented. A live event inside the window gets liveEvent_Rented or
     * tvod_unRented. The {0} placeholder becomes the computed period, and each localized lookup
     * suspends.
     */
    internal suspend fun setTVODUserAlertMessage(
        vodProduct: VodDetailMessage, isSubscribed: Boolean
    ) {
        var staticText = ""

        // Integer division of rentalPeriod by 60: for example, 120 gives 2 and 59 gives 0. A
        // result of 0 or less skips every message and hides the container.
        val rentAlertDays = vodProduct.rentalPeriod.toInt() / 60
        if (rentAlertDays > 0) {
            // True for every type other than liveevent; a liveevent passes only when the current
            // time is outside its start-to-end window as isBetween judges it.
            if (viewModel._resourceDomainModel.type != "liveevent" || !isBetween(
                    viewModel._resourceDomainModel.upComingEventStartTime,
                    viewModel._resourceDomainModel.upComingEventEndTime,
                    System.currentTimeMillis()
                )
            ) {
                if (isSubscribed) {
                    staticText =
                        viewModel.getLocalizedMessage("content_detail.liveEvent_earlyRent")
                            .replace("{0}", rentAlertDays.toString())

                } else staticText = viewModel.getLocalizedMessage("content_detail.liveEvent_unRented")
                    .replace("{0}", rentAlertDays.toString())

            } else {
                if (isSubscribed) staticText = viewModel.getLocalizedMessage(
                    "content_detail.liveEvent_Rented"
                ).replace("{0}", rentAlertDays.toString())
                else staticText = viewModel.getLocalizedMessage(
                    "content_detail.tvod_unRented"
                ).replace("{0}", rentAlertDays.toString())
            }
        } else {
            binding.streamInfoContainer.visibility = View.GONE
        }
        // staticText stays empty when the period is 0 or less, so that path also ends with the
        // container hidden; any message shows the container with that text.
        if (staticText.isEmpty()) {
            binding.streamInfoContainer.visibility = View.GONE
        } else {
            binding.streamInfoContainer.visibility = View.VISIBLE
            binding.streamDateInfo.text = staticText
        }
    }

    /**
     * A null product hides both the price and the notice. Otherwise the price reads as symbol, a
     * space, then the retail price; for example, usd and 4.99 give "USD 4.99". With at least one
     * promotion, the first promotion's price appears beside it.
     */
    private fun setTVODDetails(vodProduct: VodDetailMessage?, isSubscribed: Boolean) {
        if (vodProduct != null) {
            binding.tvodPrice.visibility = View.VISIBLE
            if (vodProduct.promotions.isNotEmpty()) {
                binding.tvodPromotionPrice.visibility = View.VISIBLE
                // Strike-through is added with a bitwise OR so the view's other paint flags are
                // kept.
                binding.tvodPrice.paintFlags = binding.tvodPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                binding.tvodPromotionPrice.text =
                    vodProduct.promotions[0]?.promotionalPrice.toString()
            } else {
                binding.tvodPromotionPrice.visibility = View.GONE
            }
            binding.tvodPrice.text =
                "${getCurrencySymbol(vodProduct.currencySymbol)} ${vodProduct.retailPrice}"
            // The notice needs suspend lookups, so it is filled from a coroutine after the price
            // text is already set.
            lifecycleScope.launch {
                setTVODUserAlertMessage(vodProduct, isSubscribed)
            }
        } else {
            binding.tvodPrice.visibility = View.GONE
            binding.streamInfoContainer.visibility = View.GONE
        }
    }

    /**
     * For TVOD resources, renders the current tvodConfig value at once, then removes earlier
     * observers before observing again, so repeated showLock emissions do not stack observers.
     * Each later config runs the price-alert action with the subscription flag captured at this
     * call. Other purchase types hide the price and the notice.
     */
    private fun setTOVPrice(isSubscribed: Boolean) {
        if (viewModel._resourceDomainModel.purchaseType.equals("TVOD", ignoreCase = true)) {
            setTVODDetails(viewModel.tvodConfig.value, isSubscribed)
            viewModel.tvodConfig.removeObservers(viewLifecycleOwner)
            viewModel.tvodConfig.observe(viewLifecycleOwner) {
                lifecycleScope.launch {
                    SetTovPriceAlertAction(this@DetailsFragment, it, isSubscribed)()
                }
            }
        } else {
            binding.tvodPrice.visibility = View.GONE
            binding.streamInfoContainer.visibility = View.GONE
        }
    }

    /**
     * Connects the view model's button LiveData to the watch, play-again, trailer and watchlist
     * views. Each tvWatchTxt emission sets the text through an action object and then, for
     * logged-in users, also observes offset to decide how the button is enabled.
     */
    private fun setupButtons() {
        binding.tvWatch.gravity = Gravity.CENTER
        viewModel.showLock.observe(viewLifecycleOwner) {
            // Only true counts as unlocked; false or null shows the lock icons and hides the TVOD
            // price before pricing is rendered as unsubscribed.
            if (it == true) {
                binding.imaLock.visibility = View.INVISIBLE
                binding.imvBackLockIcon.visibility = View.INVISIBLE
                setTOVPrice(true)
            } else {
                binding.tvodPrice.visibility = View.GONE
                binding.imaLock.visibility = View.VISIBLE
                binding.imvBackLockIcon.visibility = View.VISIBLE
                setTOVPrice(false)
            }
        }
        viewModel.tvWatchTxt.observe(viewLifecycleOwner) { text ->
            lifecycleScope.launch {
                SetupWatchButtonAction(text, this@DetailsFragment)()
            }
            // isLogged is read once for each text emission rather than observed, so the watchlist
            // container follows the login state at that moment.
            if(viewModel.isLogged.value==true) {
                viewModel.offset.observe(viewLifecycleOwner) { resource ->
                    if (resource.type != "tvseries" && resource.type != "tvepisode") {
                        enableWatchButton()
                    } else if (resource.offsetSeason != null) {
                        lifecycleScope.launch {
                            EnableWatchButtonAction(this@DetailsFragment)()
                        }
                    } else {
                        enableWatchButton()
                    }
                }
                enableWatchButton()
                binding.tvWatchlistContainer.visibility = View.VISIBLE
            } else {
                binding.tvWatchlistContainer.visibility = View.GONE
                enableWatchButton()
            }
        }
        viewModel.tvPlayAgainTxt.observe(viewLifecycleOwner) { text ->
            binding.tvPlayAgain.text = text

        }
        viewModel.tvTrailerTxt.observe(viewLifecycleOwner) { text ->
            binding.tvTrailer.text = text
        }
        viewModel.isOnFavorite.observe(viewLifecycleOwner) {
            // A null favorite state leaves the icon as it is.
            it?.let { isFavorite ->
                binding.tvWatchlistIcon.setImageResource(
                    if (isFavorite)
                        R.drawable.ic_watch_list_remove
                    else
                        R.drawable.ic_heart
                )
            }
        }

        viewModel.watchlistBtnTxt.observe(viewLifecycleOwner) { text ->
            binding.tvWatchlist.text = text
        }
        binding.tvWatchlistContainer.setOnClickListener {
            viewModel.watchlistBtnClick()
        }
        addFocusChangeListeners()
    }

    /**
     * Does nothing while the watch button text is empty or blank, so the button stays hidden until
     * text arrives. Text containing the continue string, ignoring case, gets the play icon. Text
     * equal to the localized start-watching message, ignoring case, also gets the play icon. Any
     * other text gets side padding and no icon. All three use the red background, but upcoming
     * events then switch to a gray, unclickable button with the start date shown.
     */
    internal fun enableWatchButton() {
        if (binding.tvWatch.text.isNotEmpty() && binding.tvWatch.text.isNotBlank()) {
            lifecycleScope.launch {
                // This check is case-sensitive, so play-again appears only when the text contains
                // the continue string exactly as cased in resources.
                if (binding.tvWatch.text.toString()
                        .contains(resources.getString(R.string.continue_txt))
                ) {
                    binding.tvPlayAgain.visibility = View.VISIBLE
                } else {
                    binding.tvPlayAgain.visibility = View.GONE
                    binding.tvWatch.setCompoundDrawables(null, null, null, null)
                }
                if (binding.tvWatch.text.toString().lowercase(
                        Locale.ROOT
                    ).contains(
                        resources.getString(R.string.continue_txt).lowercase(Locale.ROOT)
                    )
                ) {
                    binding.tvWatch.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_play_icon, 0, 0, 0
                    )
                    binding.tvWatch.setBackgroundResource(R.drawable.bckg_btn_red)
                    binding.tvWatch.gravity = Gravity.CENTER
                } else if (binding.tvWatch.text.toString().lowercase(Locale.ROOT) != viewModel.getLocalizedMessage(
                        "content_detail.start_watching"
                    ).lowercase(
                        Locale.ROOT
                    )
                ) {
                    // setPadding takes raw pixels, so these 72-pixel sides do not scale with
                    // screen density.
                    binding.tvWatch.setPadding(72, 0, 72, 0)
                    binding.tvWatch.setBackgroundResource(R.drawable.bckg_btn_red)
                    binding.tvWatch.setCompoundDrawables(null, null, null, null)
                } else {
                    binding.tvWatch.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_play_icon, 0, 0, 0
                    )
                    binding.tvWatch.setBackgroundResource(R.drawable.bckg_btn_red)
                }
                binding.tvWatch.gravity = Gravity.CENTER
            }
            // The trailer button is shown only while the trailer id list is non-empty.
            viewModel.trailerIds.observe(viewLifecycleOwner) {
                binding.tvTrailer.visibility = if (it.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            binding.tvWatch.visibility = View.VISIBLE
            if (tvWatchCanRequestFocus) {
                binding.tvWatch.requestFocus()
                tvWatchCanRequestFocus = false
            }
            // If the start time is later than now, the formatted date is shown, the button turns
            // gray and clicks are disabled; once the start time has passed, this block is skipped.
            if (getDateMilli(viewModel._resourceDomainModel.upComingEventStartTime) > System.currentTimeMillis()) {
                binding.upcomingDateContainerView.visibility = View.VISIBLE
                binding.upcomingDate.text =
                    timestampToDate(getDateMilli(viewModel._resourceDomainModel.upComingEventStartTime))
                binding.tvWatch.setBackgroundResource(R.drawable.bckg_btn_gray)
                binding.tvWatch.isClickable = false
            }
        }
    }

    /**
     * The watch button and the watchlist container scroll the root back to the top when focused,
     * keeping the header in view. A focused tab shows the selector background. When a tab loses
     * focus, it returns to the clicked background only if clickTabId records it; otherwise it
     * keeps its current background.
     */
    private fun addFocusChangeListeners() {
        val scrollToTopListener = View.OnFocusChangeListener { button, isFocused ->
            if (isFocused && binding.root.scrollY != 0) {
                binding.root.smoothScrollTo(0, 0)
            }
        }

        val episodesTabListener = View.OnFocusChangeListener { button, isFocused ->
            when {
                isFocused -> {
                    binding.tvTabEpisodes.setBackgroundResource(R.drawable.details_tab_selector)
                }
                clickTabId == binding.tvTabEpisodes.id -> {
                    binding.tvTabEpisodes.setBackgroundResource(R.drawable.details_tab_click_bkcg)
                }
            }
        }

        val lineUpTabListener = View.OnFocusChangeListener { button, isFocused ->
            when {
                isFocused -> {
                    binding.tvTabLineUp.setBackgroundResource(R.drawable.details_tab_selector)
                }
                clickTabId == binding.tvTabLineUp.id -> {
                    binding.tvTabLineUp.setBackgroundResource(R.drawable.details_tab_click_bkcg)
                }
            }
        }

        for (button in listOf(
            binding.tvWatch,
            binding.tvTabEpisodes,
            binding.tvWatchlistContainer,
            binding.tvTabLineUp
        )) {
            // Matching is by equality against the binding views, so the watchlist container falls
            // to else and gets the scroll-to-top listener.
            when (button) {
                binding.tvWatch -> {
                    button.onFocusChangeListener = scrollToTopListener
                }
                binding.tvTabEpisodes -> {
                    button.onFocusChangeListener = episodesTabListener
                }
                binding.tvTabLineUp -> {
                    button.onFocusChangeListener = lineUpTabListener
                }
                else -> {
                    button.onFocusChangeListener = scrollToTopListener
                }
            }
        }
    }

}
