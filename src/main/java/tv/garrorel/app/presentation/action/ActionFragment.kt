/*
 * Shows a screen of action content cards. In onCreate, the bundle arguments are handed to an
 * ActionViewModel shared through Koin, which either requests a container list by resource id or
 * takes a parcelled content list. Once the view is started, the fragment waits for the view
 * model's isCardListSet flag and then builds one of two layouts: a vertical list of containers fed
 * by containerCardList, or a grid of cards fed by cardList whose column count follows the first
 * card. Item clicks go back to the view model. Each card the view model marks as selected is
 * forwarded to the hosting activity, which must implement CardSelector.
 */
package tv.garrorel.app.presentation.action

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import tv.garrorel.app.domain.model.ActionItemContainerModel
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.presentation.CardSelector
import tv.garrorel.app.presentation.base.BaseFragment
import tv.garrorel.app.presentation.browse.presenter.RowsHolderVerticalLinearLayoutManager
import tv.garrorel.app.presentation.utils.clevertap.IClevertap
import tv.garrorel.app.databinding.FragmentActionBinding

/**
 * onCreate reads its arguments under these keys, so a caller that opens this screen must store its
 * values under the same names.
 */
const val ACTION_CONTENT_LIST: String = "ACTION_CONTENT_LIST"
const val ACTION_CONTENT_TITLE: String = "ACTION_CONTENT_TITLE"
const val ACTION_CONTAINER_NAME: String = "ACTION_CONTAINER_NAME"
const val ACTION_COLLECTION_ID: String= "ACTION_COLLECTION_ID"
const val ACTION_RESOURCE_ID: String = "ACTION_RESOURCE_ID"

class ActionFragment : BaseFragment<FragmentActionBinding>(FragmentActionBinding::inflate) {

    /**
     * sharedViewModel scopes the instance to the host activity, so its state and LiveData outlive
     * this fragment's view.
     */
    val viewModel: ActionViewModel by sharedViewModel()
    private val clevertap: IClevertap by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageId = ""
        clevertap.onPageView(pageId, "actionScreen")
        viewModel.setInfo(
            arguments?.getString(ACTION_CONTENT_TITLE),
            arguments?.getString(ACTION_CONTAINER_NAME),
            arguments?.getString(ACTION_COLLECTION_ID)
        )
        val list = arguments?.getParcelableArrayList<tv.garrorel.app.network.model.I>(ACTION_CONTENT_LIST)
        val resourceId = arguments?.getString(ACTION_RESOURCE_ID)

        viewModel.getEntitlements()

        // A non-empty resource id takes precedence, and the bundled list is then ignored even if
        // present. A null or empty id falls back to the list, which may itself be null.
        if (!resourceId.isNullOrEmpty()) {
            viewModel.setRequestInfoContainerList(resourceId)
        } else {
            viewModel.setRequestInfoList(list)
        }
        // With no arguments bundle, the safe call passes null rather than false.
        viewModel.getDeepLinkData(arguments?.getBoolean("deep_link", false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // launchWhenStarted holds these registrations until the view lifecycle reaches STARTED.
        // The image host, free tag text and viewing language are read once here and captured by
        // whichever adapter is built below.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.title.observe(viewLifecycleOwner) {
                binding.actionTitle.text = it
            }
            val baseUrl: String = viewModel.getImageHostUrl()
            val localizedString = viewModel.getLocalizedMessage("tag_free")
            val viewingLanguage: String? = viewModel.getViewingLanguage()
            // Each true emission builds a fresh adapter and registers further observers on the
            // same view lifecycle owner.
            viewModel.isCardListSet.observe(viewLifecycleOwner) { listSet ->
                if (listSet) {
                    val containers = viewModel.containerCardList.value
                    // Containers win over plain cards, so the grid path runs only when
                    // containerCardList is null or empty. Each adapter starts with an empty list
                    // and is filled by its observer, which LiveData calls at once with the current
                    // value.
                    if (!containers.isNullOrEmpty()) {
                        // With a null viewing language nothing is bound, and the card grid is not
                        // tried either.
                        viewingLanguage?.let {
                            val list: ArrayList<ActionItemContainerModel> = arrayListOf()
                            val containerAdapter = ActionItemCardPaginationAdapter(
                                list = list,
                                imageHostAddress = baseUrl,
                                textFreeTag = localizedString,
                                itemClick = { action ->
                                    viewModel.onItemClick(action)
                                },
                                viewingLang = viewingLanguage
                            )
                            binding.rvAction.apply {
                                layoutManager =
                                    RowsHolderVerticalLinearLayoutManager(context).apply {
                                        // Detached children go back to the view pool instead of
                                        // being kept by the layout manager.
                                        setRecycleChildrenOnDetach(true)
                                    }
                                adapter = containerAdapter
                            }
                            viewModel.containerCardList.observe(viewLifecycleOwner) {
                                containerAdapter.setList(it)
                            }
                        }
                    } else {
                        viewModel.cardList.value?.let {
                            if (it.isNotEmpty()) {
                                val list: ArrayList<ResourceDomainModel> = arrayListOf()
                                val cardAdapter = ActionItemCardAdapter(
                                    list = list,
                                    imageHostAddress = baseUrl,
                                    textFreeTag = localizedString,
                                    itemClick = { actionCard ->
                                        viewModel.onItemClick(actionCard)
                                    })
                                // The grid starts at 4 columns, and bindCardList may switch it to
                                // 6 from the first card.
                                val cardLayoutManager = CardMenuGridLayoutManager(requireContext(), 4)
                                binding.rvAction.apply {
                                    layoutManager = cardLayoutManager
                                    isFocusable = true
                                    isFocusableInTouchMode = true
                                    visibility = View.VISIBLE
                                    adapter = cardAdapter
                                }

                                viewModel.cardList.observe(viewLifecycleOwner) { cardList ->
                                    bindCardList(cardAdapter, cardLayoutManager, cardList)
                                }
                            }
                        }
                    }
                    // Focus is requested after either branch, even when no adapter was attached.
                    binding.rvAction.requestFocus()

                    // The cast throws ClassCastException if the host activity does not implement
                    // CardSelector.
                    viewModel.selectedCard.observe(viewLifecycleOwner) {
                        (requireActivity() as CardSelector).cardSelect(it)
                    }

                    // Focus that lands on the parent container is handed to the list, so the list
                    // holds focus instead of its container.
                    binding.actionParent.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            binding.rvAction.requestFocus()
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes a new card list into the adapter and keeps the layout manager in step with it. The
     * span count comes from the first card only, so a mixed list is laid out by that card's shape,
     * and an empty list keeps the previous span count.
     */
    private fun bindCardList(
        cardAdapter: ActionItemCardAdapter,
        cardLayoutManager: CardMenuGridLayoutManager,
        cards: List<ResourceDomainModel>
    ) {
        cardAdapter.setList(cards)
        if (cards.isNotEmpty())
            cardLayoutManager.spanCount = getGridLayoutSpanCount(cards[0])

        // The child count is updated on every call, including to zero for an empty list.
        cardLayoutManager.setAdapterChildCount(cards.size)
    }

    // Square and portrait cards get 6 columns, everything else 4; without an aspect ratio the card type decides.
    private fun getGridLayoutSpanCount(card: ResourceDomainModel): Int {
        val aspectRatio = card.imageAspectRatio
        if (!aspectRatio.isNullOrEmpty()) {
            // For example, "0-2x3" gives 6 and "0-16x9" gives 4. An empty string counts as absent
            // and falls through to the type check.
            return when (aspectRatio) {
                "0-1x1", "0-2x3" -> 6
                else -> 4
            }
        }
        return when (card.type) {
            "channel", "live" -> 6
            else -> 4
        }
    }
}
