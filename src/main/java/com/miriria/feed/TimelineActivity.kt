/*
 * Hosts one TimelineFragment, choosing its content from the launching intent. onCreate builds a
 * TimelineViewModel from eighteen dependencies looked up by class, inflates the layout and
 * registers analytics. It then routes on intent extras in one of three ways: showFragment opens an
 * id-based view, showVideoList shows a list prepared in FeedStore, or a meta-info
 * flow is collected and each Success is passed to showVideoList. onDestroy drops the binding and
 * presenter and unregisters analytics, and both header buttons simply finish the activity.
 */
package com.miriria.feed

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsApi
import base.AppBaseActivity
import com.miriria.domain.entities.feed.VideoInfo
import com.miriria.domain.entities.feed.timeLine.MetaInfoRequest
import cache.FeedStore
import constants.AppConstants
import community.FetchHashTagUseCase
import community.FetchLinkedCommunitiesUseCase
import community.FetchMyCommunitiesUseCase
import communitydetail.MicroCommunityDetailUseCase
import content.FetchCategoriesUseCase
import content.FetchSuggestedCommunitiesUseCase
import content.FetchUserFollowersUseCase
import content.ViewModelFactory
import core.coreModule
import databinding.ActivityTimelineBinding
import di.feedModule
import feedback.FetchUserFeedbackSummaryUseCase
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import microcommunity.FetchMicroCommunityDetailsUseCase
import playcontrol.FetchPlayControlEventsUseCase
import playcontrol.PageLimitPlayControlEventsUseCase
import preference.FetchUserPreferenceUseCase
import session.hasActiveSession
import state.ViewState
import suggestion.FetchAllSuggestionsUseCase
import suggestion.FetchFeedbackUseCase
import suggestion.GetBusinessVideoByVideoIdUseCase
import summary.FetchSummaryByPostIdsUseCase
import timeline.TimelineFragment
import user.FetchUserUseCase
import viewmodel.TimelineViewModel
import welcome.WelcomeActivity

class TimelineActivity : AppBaseActivity() {
    /**
     * Assigned in onCreate and cleared in onDestroy, so code running outside that window sees
     * null.
     */
    private var binding: ActivityTimelineBinding? = null
    private var presenter: TimelineViewModel? = null
    /**
     * Stays -1 unless the intent carries VIDEO_POSITION, and is read into every fragment factory
     * call.
     */
    private var videoPosition = -1

    /**
     * Runs when the activity object is constructed, so it completes before onCreate builds the
     * presenter.
     */
    init {
        loadKoinModules(feedModule + coreModule)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are positional, so this lookup order must match TimelineViewModel's
        // constructor parameter order exactly.
        presenter = TimelineViewModel(
            GlobalContext.get().get(ViewModelFactory::class, null, null),
            GlobalContext.get().get(FetchUserPreferenceUseCase::class, null, null),
            GlobalContext.get().get(FetchCategoriesUseCase::class, null, null),
            GlobalContext.get().get(FetchHashTagUseCase::class, null, null),
            GlobalContext.get().get(FetchMyCommunitiesUseCase::class, null, null),
            GlobalContext.get().get(FetchLinkedCommunitiesUseCase::class, null, null),
            GlobalContext.get().get(FetchSuggestedCommunitiesUseCase::class, null, null),
            GlobalContext.get().get(FetchMicroCommunityDetailsUseCase::class, null, null),
            GlobalContext.get().get(MicroCommunityDetailUseCase::class, null, null),
            GlobalContext.get().get(GetBusinessVideoByVideoIdUseCase::class, null, null),
            GlobalContext.get().get(FetchUserUseCase::class, null, null),
            GlobalContext.get().get(FetchPlayControlEventsUseCase::class, null, null),
            GlobalContext.get().get(PageLimitPlayControlEventsUseCase::class, null, null),
            GlobalContext.get().get(FetchAllSuggestionsUseCase::class, null, null),
            GlobalContext.get().get(FetchFeedbackUseCase::class, null, null),
            GlobalContext.get().get(FetchUserFeedbackSummaryUseCase::class, null, null),
            GlobalContext.get().get(FetchUserFollowersUseCase::class, null, null),
            GlobalContext.get().get(FetchSummaryByPostIdsUseCase::class, null, null)
        )
        binding = ActivityTimelineBinding.inflate(layoutInflater)
        // The non-null assertion cannot fail here because binding was assigned on the previous
        // line.
        setContentView(binding!!.root)
        AnalyticsApi.register(this)
        // The application goes through a WeakReference, so the token request does not hold a
        // strong reference to it.
        if (!hasActiveSession()) WelcomeActivity.requestRefreshToken(WeakReference(application), false)


        // A missing "from" extra becomes the literal text "null" after toString(), which matches
        // none of the labels compared below.
        val eventListener: String = intent.getStringExtra("from").toString()
        videoPosition = intent.getIntExtra("VIDEO_POSITION", -1)
        intent.getParcelableArrayListExtra<Parcelable>("video_item")

        // Branches are tested in order and the first match wins, e.g. an intent with both
        // eventType and hashtag_id is routed to the event video list.
        if ("product_by_id" == eventListener) {
            if (binding != null) binding!!.closeButton?.setVisibility(View.VISIBLE)
            if (binding != null) binding!!.headerBar?.setVisibility(View.GONE)
            // INVISIBLE hides the header action but keeps its layout space, unlike the GONE header
            // bar above.
            if (binding != null) binding!!.headerAction?.setVisibility(View.INVISIBLE)

            // A missing product_id becomes the text "null" rather than null, so the fragment still
            // receives a non-null id.
            val productId: String = intent.getStringExtra("product_id").toString()
            val videoId = intent.getStringExtra("VIDEO_ID").toString()
            showFragment(videoId, "MicroCommunity", productId)
        } else if (intent?.getStringExtra("eventType")?.isNotEmpty() == true) {
            // The cast checks only that the list is an ArrayList; its element type is not checked
            // at runtime.
            showVideoList(ArrayList(FeedStore.cachedVideos()))
        } else if ("all video" == eventListener) {
            val productId: String = intent.getStringExtra("search_param").orEmpty()
            // orEmpty turns a missing search_param into an empty string, and in that case no
            // fragment is added at all.
            if (productId.isNotEmpty()) showFragment(productId, "searchPost", null)
        } else if (intent?.getStringExtra("hashtag_id")?.isNotEmpty() == true) {
            val productId: String =
                intent.getStringExtra("hashtag_id").orEmpty()
            showFragment(productId, "ChallengeDetail", null)
        } else if (intent?.getStringExtra("hashtag_title")?.isNotEmpty() == true) {
            val productId: String =
                intent.getStringExtra("hashtag_title").orEmpty()
            showFragment(productId, "HashtagDetail", null)
        } else if (AppConstants.Source.PROFILE_VIDEO.toString() == intent.getStringExtra("from")) {
            showVideoList(ArrayList(FeedStore.cachedVideos()))
        } else {
            // Fallback path: the !! throws if the intent has no extras, and VIDEO_ID is read here
            // as a string list, whereas the product branch reads it as a single string.
            val videos = intent.extras!!.getStringArrayList("VIDEO_ID")
            val metaInfoRequest =
                MetaInfoRequest(
                    "video", videos
                )
            // lifecycleScope cancels this collection when the activity is destroyed, and a null
            // presenter makes fetchMetaInfo return null, so nothing is collected.
            lifecycleScope.launch {
                fetchMetaInfo(metaInfoRequest)?.collect { handleViewState(it) }
            }
        }
        // Listeners are bound after routing, whichever branch was taken.
        bindClickListeners()
    }


    private fun fetchMetaInfo(metaInfoRequest: MetaInfoRequest) = presenter?.getMetaInfo(metaInfoRequest)


    /**
     * newInstance takes the source label first and the path second, the reverse of this method's
     * own parameter order.
     */
    private fun showFragment(path: String, from: String, productId: String?) {


        val timelineFragment = TimelineFragment.newInstance(
            from,
            path,
            videoPosition,
            productId
        )
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        val container = binding?.fragmentContainer
        if (container != null) ft.replace(
            container.id,
            timelineFragment
        )
        // The transaction is committed even when the container was null and no fragment was added.
        ft.commit()
    }

    private fun showVideoList(videos: ArrayList<VideoInfo>) {
        // Unlike showFragment, this builds the fragment from already-loaded videos, with false
        // passed as the third flag.
        val timelineFragment = TimelineFragment.newInstanceForVideos(
            videos, videoPosition,
            false
        )

        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        val container = binding?.fragmentContainer
        if (container != null) ft.replace(container.id, timelineFragment)
        ft.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs after super.onDestroy, and nulling binding afterwards stops the activity
        // from keeping view references.
        binding?.unbind()
        binding = null
        presenter = null
        // Mirrors the register call in onCreate, so analytics holds no reference after
        // destruction.
        AnalyticsApi.unregister(this)
    }


    private fun bindClickListeners() {
        binding?.backButton?.setOnClickListener { view: View? -> onBackClicked(this, view) }
        binding?.closeButton?.setOnClickListener { view: View? -> onCloseClicked(this, view) }
    }


    /**
     * Only Success has an effect; Loading, Error and any other value fall through with no action,
     * because the when has no else branch.
     */
    private fun handleViewState(state: Any?) {
        when (state) {
            is ViewState.Loading -> {

            }

            is ViewState.Success -> {
                // A Success whose listVideo is null shows nothing, and each non-null list builds a
                // new fragment through showVideoList.
                state.data.listVideo?.let {
                    showVideoList(it as ArrayList<VideoInfo>)
                }
            }

            is ViewState.Error -> {

            }
        }
    }


    /**
     * Back and close behave the same: both finish the activity and ignore the clicked view.
     */
    private fun onBackClicked(timelineActivity: TimelineActivity, view: View?) {
        timelineActivity.finish()
    }

    private fun onCloseClicked(timelineActivity: TimelineActivity, view: View?) {
        timelineActivity.finish()
    }
}
