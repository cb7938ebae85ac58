/*
 * Shows a full-height bottom sheet for picking an episode from a grid of numbered tiles, grouped
 * into range tabs of 50 episodes each. The grid and the tab row are both built from the same
 * ordered episode list and range list, so a grid item index always maps back to an episode number.
 * The selected tab is set from three places: an effect that picks the range holding
 * currentEpisode, an effect that follows the grid's visible tiles, and tab clicks that scroll the
 * grid to that range. Tapping a tile reports the episode, hides the sheet, then calls onDismiss.
 * The header loads a cover bitmap once and fades it in.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.internal.compose.OverlayUiStateCallbacks
import com.ixletor.vstb7.shorts.internal.compose.components.EpisodeNumberItem
import com.ixletor.vstb7.shorts.internal.compose.components.EpisodeSelectorHeaderBar
import com.ixletor.vstb7.shorts.internal.model.OverlayUiState
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Type
import com.ixletor.vstb7.shorts.model.MicrodramaCallbacks
import com.ixletor.vstb7.shorts.internal.util.downloadImage
import com.ixletor.vstb7.shorts.internal.util.updatedImageURL
import com.ixletor.vstb7.shorts.model.MicrodramaContentData
import kotlinx.coroutines.launch

/**
 * Width of each range tab and the step used to cut the episode numbers into ranges; with 120
 * episodes this gives 1..50, 51..100 and 101..120.
 */
private const val EPISODES_PER_RANGE = 50

/**
 * エピソードセレクターのボトムシート。
 *
 * - 50 エピソード単位のレンジタブ（`ScrollableTabRow`）
 * - グリッドに表示中のエピソードから、最も多くのエピソードが所属するレンジを自動選択
 * - レンジタブ選択時にそのレンジの先頭行までグリッドをスクロール
 * - 起動時: `currentEpisode` が属するレンジを選択し、グリッドも `currentEpisode` までスクロール
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EpisodeSelectorSheet(
    seriesTitle: String,
    currentEpisode: Int,
    totalEpisodes: Int,
    onEpisodeSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    onShareButtonClick: () -> Unit,
    data: MicrodramaContentData,
    callbacks: MicrodramaCallbacks,
    overlayUiState: OverlayUiState,
    overlayUiStateCallbacks: OverlayUiStateCallbacks
) {
    // Both the episode list and the range list are derived from this flag, so flipping it reverses
    // the grid and the tabs together.
    var ascending by remember { mutableStateOf(true) }
    // Null until the first effect runs; while null the tab row falls back to index 0 and draws no
    // indicator.
    var selectedRange by remember { mutableStateOf<IntRange?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // Shared by the initial scroll, the visibility-following effect and the tab-click scroll, so
    // each of them moves or reads the same grid position.
    val gridState = rememberLazyGridState()

    // エピソードリスト: 昇順 (1→N) / 降順 (N→1)
    val episodes = (1..totalEpisodes).toList().let { if (ascending) it else it.reversed() }

    // Recomputed only when the count or the order changes, which also relaunches the effects keyed
    // on ranges; with zero episodes the list is empty and no tabs are drawn.
    val ranges = remember(totalEpisodes, ascending) {
        // The starts are 0-based (0, 50, 100 for 120 episodes); adding one makes them 1-based, and
        // minOf caps the last range at totalEpisodes.
        val totalRanges = (0 until totalEpisodes step EPISODES_PER_RANGE).map { start ->
            (start + 1)..minOf(start + EPISODES_PER_RANGE, totalEpisodes)
        }
        if (ascending) totalRanges else totalRanges.reversed()
    }

    // 初期ロード時に currentEpisode が含まれるレンジを選択
    LaunchedEffect(currentEpisode, ranges) {
        // If currentEpisode lies outside 1..totalEpisodes, no range matches and the selection
        // stays null.
        selectedRange = ranges.firstOrNull { currentEpisode in it }
    }

    // 初期ロード: currentEpisode の位置までグリッドをスクロールする
    LaunchedEffect(currentEpisode, episodes) {
        // The grid items come from episodes in the same order, so this list index is also the grid
        // item index; in ascending order episode n sits at index n-1.
        val currentIndex = episodes.indexOf(currentEpisode)

        if (currentIndex >= 0) {
            // Jumps without animation, so the sheet opens already positioned; a missing episode
            // leaves the grid at the top.
            gridState.scrollToItem(currentIndex)
        }
    }

    // 表示中のエピソードが最も多く属するレンジを選択状態にする
    val visibleItems = gridState.layoutInfo.visibleItemsInfo
    // The key is the visible-items list read during composition, so the effect relaunches whenever
    // a scroll changes which tiles are laid out.
    LaunchedEffect(visibleItems, ranges, episodes) {
        val visibleIndices = gridState.layoutInfo.visibleItemsInfo.map { item ->
            item.index
        }

        if (visibleIndices.isNotEmpty()) {
            // Turns visible grid indices into episode numbers.
            val visibleEpisodes = visibleIndices.mapNotNull { index ->
                episodes.getOrNull(index)
            }
            // Counts the visible episodes in each range and keeps the range with the highest
            // count. The map keeps the order of ranges and maxByOrNull returns the first maximum.
            // For example, with episodes 45..56 visible, 1..50 and 51..100 each get six, so 1..50
            // wins in ascending order.
            val targetRange = ranges.associateWith { range ->
                visibleEpisodes.count { episode -> episode in range }
            }.maxByOrNull { it.value }?.key
            // Writes only on a real change, so the tab row is not recomposed by a redundant state
            // write.
            if (targetRange != null && targetRange != selectedRange) {
                selectedRange = targetRange
            }
        }
    }

    val sheetState = rememberModalBottomSheetState()

    // The empty dragHandle slot removes the default handle.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = Color.background,
        dragHandle = {}
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.background),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 0.dp),
            ) {
                // ヘッダー: カバー画像 + タイトル、共有/お気に入り
                var cover by remember { mutableStateOf<Bitmap?>(null) }
                var isImageLoaded by remember { mutableStateOf(false) }

                // Keyed on Unit, so the load runs once while this content stays composed. The
                // loaded flag is set even when no bitmap comes back, so the loading state always
                // ends after the call returns.
                LaunchedEffect(Unit) {
                    cover = loadEpisodeCover(data)
                    isImageLoaded = true
                }

                // フェードイン アニメーション: 画像が唐突に現れるのを防ぐ
                val imageOpacity by animateFloatAsState(
                    targetValue = if (isImageLoaded && cover != null) 1f else 0f,
                    animationSpec = tween(durationMillis = 500),
                    label = "imageAlpha"
                )

                // The fourth argument is true until the cover call has returned. The trailing
                // lambda receives the new favorite value.
                EpisodeSelectorHeaderBar(
                    seriesTitle,
                    cover,
                    imageOpacity,
                    !isImageLoaded,
                    onShareButtonClick,
                    overlayUiState.isFavorite
                ) {
                    // Updates the overlay state first, then tells the host through the optional
                    // callback; when that callback is null only the overlay state changes.
                    overlayUiStateCallbacks.onFavoriteChanged(it)
                    callbacks.onFavoriteToggle?.invoke(it)
                }

                // Episodes セクションヘッダー: 「Episodes (N)」
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Episodes ",
                            color = Color.primary.copy(alpha = 0.7f),
                            style = Type.bodyLarge.copy(fontWeight = FontWeight.Bold)
                        )

                        Text(
                            text = "($totalEpisodes)",
                            color = Color.primary.copy(alpha = 0.5f),
                            style = Type.bodyLarge.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                }

                // エピソードレンジタブ。選択タブはテキスト色 (Color.secondary) でのみ識別する。
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 2.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // indexOf gives -1 for a null or unknown selection, and it is clamped to the
                    // first tab.
                    ScrollableTabRow(
                        selectedTabIndex = ranges.indexOf(selectedRange).coerceAtLeast(0),
                        modifier = Modifier.fillMaxWidth(),
                        containerColor = Color.background,
                        edgePadding = 0.dp,
                        // インジケーターは高さ 0 + 背景色で不可視にする
                        indicator = { tabPositions ->
                            selectedRange?.let { range ->
                                val index = ranges.indexOf(range).coerceAtLeast(0)
                                // Guards the lookup in case the tab positions have not caught up
                                // with the range list.
                                if (index < tabPositions.size) {
                                    // A zero height and the background color keep the indicator
                                    // invisible, so the selected tab is marked only by its text
                                    // color.
                                    TabRowDefaults.Indicator(
                                        modifier = with(TabRowDefaults) {
                                            Modifier.tabIndicatorOffset(tabPositions[index])
                                        },
                                        height = 0.dp,
                                        color = Color.background,
                                    )
                                }
                            }
                        },
                        // 上部タブバーとエピソードグリッドを区切る divider
                        divider = { HorizontalDivider(color = Color.primary.copy(alpha = 0.1f), thickness = 1.dp) }
                    ) {
                        ranges.forEach { range ->
                            val isSelected = range == selectedRange
                            Tab(
                                selected = isSelected,
                                onClick = {
                                    selectedRange = range
                                    coroutineScope.launch {
                                        // Converts the range's first episode to a 0-based index;
                                        // the grid scrolls the row holding that index to the top,
                                        // whatever the column count. For 51..100 the target index
                                        // is 50.
                                        val start = (range.first - 1).coerceIn(0, episodes.size - 1)
                                        // The animated scroll changes the visible tiles, so the
                                        // visibility effect may then re-pick the range from what
                                        // lands on screen.
                                        gridState.animateScrollToItem(start)
                                    }
                                },
                                modifier = Modifier.padding(horizontal = 4.dp),
                                text = {
                                    Text(
                                        text = range.toString(),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        textAlign = TextAlign.Start,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 0.dp)
                                            .wrapContentWidth(),
                                        color = if (range == selectedRange)
                                            Color.secondary
                                        else Color.primary.copy(alpha = 0.7f),
                                        style =
                                            Type.bodyMedium.copy(fontWeight = FontWeight.Medium),
                                    )
                                },
                            )
                        }
                    }
                }

                // エピソードグリッド
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(53.dp),
                    state = gridState,
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by episode number keeps each tile's identity stable when the order is
                    // reversed.
                    items(
                        items = episodes,
                        key = { it },
                    ) { ep ->
                        val videosIndex = ep - 1
                        val isCurrent = ep == currentEpisode
                        // A missing video or a null entitlement makes the tile non-playable.
                        val isPlayable =
                            data.videos.getOrNull(videosIndex)?.isEntitledToPlay ?: false

                        EpisodeNumberItem(
                            ep,
                            isCurrent,
                            isPlayable
                        ) {
                            // The selection is reported before the sheet closes. hide() suspends
                            // until the hide animation ends, so onDismiss runs only after the
                            // sheet is gone.
                            onEpisodeSelected(ep)
                            coroutineScope.launch {
                                sheetState.hide()
                                onDismiss()
                            }
                        }

                    }
                }
            }
        }
    }
}

/**
 * Downloads the series cover shown in the sheet's header, sized for the header; null when it
 * cannot be loaded.
 */
internal suspend fun loadEpisodeCover(data: MicrodramaContentData): Bitmap? =
    downloadImage(
        updatedImageURL(data.metadata.imageMetadata.cover, 200, data.metadata.imageMetadata.imageProvider)
    )
