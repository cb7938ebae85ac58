package com.ixletor.vstb7.player.internal.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build

import com.ixletor.vstb7.cache.CacheStrategy
import com.ixletor.vstb7.cache.ImageCache
import com.ixletor.vstb7.cache.ImageCache.CacheUsagePolicy
import com.ixletor.vstb7.cache.ImageCache.ImageType
import com.ixletor.vstb7.cache.ImageRetrieveInfo
import com.ixletor.vstb7.player.internal.defaultCorePlayerLogger
import com.ixletor.vstb7.player.model.PlaybackState
import com.ixletor.vstb7.player.preview.ThumbnailPreviewConfig

import java.net.URL

import kotlin.coroutines.coroutineContext
import kotlin.io.readBytes
import kotlin.math.ceil
import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementation of the [ThumbnailPreview] interface that retrieves preview thumbnails from sprites for the Core Player.
 *
 * This class manages the fetching, caching, and retrieval of thumbnail previews from remote sprite images
 * based on the playback position. Thumbnails are organized in a sprite, which is a collection of several
 * images grouped in a grid-like structure.
 *
 * @param appContext Android application context for image cache initialisation
 * @param endpointURL The invariant part of the endpoint to retrieve the thumbnail previews.
 * Ensure it contains the placeholder ~index~, which is replaced by the sprite number.
 * @param videoDurationMs Total duration of the video in milliseconds for prefetching thumbnail sprites.
 * @param maxConcurrentThumbnailDownloads The max number of concurrent sprite downloads for thumbnail preview
 * @param thumbnailPreviewConfig Configuration parameters for thumbnail preview display and behavior.
 * @param playerInitialPositionMs The initial position of the player at initialisation.
 *
 * If [ThumbnailPreviewConfig] is null, default configuration is used.
 *
 * Example URL format:
 * - "https://example.com/thumbnails/sprite_~index~.jpg"
 * - "https://example.com/vod/thumb/~index~.jpeg?token=123"
 *
 * @see ThumbnailPreview
 * @see ThumbnailPreviewConfig
 */
internal class ThumbnailPreviewImpl(
    private val appContext: Context,
    private val endpointURL: String,
    private val videoDurationMs: Long,
    private val maxConcurrentThumbnailDownloads: Int,
    private val thumbnailPreviewConfig: ThumbnailPreviewConfig?,
    private val playerInitialPositionMs: Long
) : ThumbnailPreview {

    companion object {
        var isRunningUnitTests: Boolean = false
    }

    /* Core player playback state */
    private lateinit var internalPlaybackState: PlaybackState

    /* To keep track of ongoing prefetching operations */
    private var isPrefetching = false

    /* Logger */
    private val logger = defaultCorePlayerLogger

    /* Coroutine error handler */
    private val errorHandler = CoroutineExceptionHandler { _, _ ->
        logger.error { "Error occurred in getting thumbnail" }
    }

    /* Scope in which the sprite downloads run */
    private var coroutineScope = CoroutineScope(SupervisorJob() + errorHandler + Dispatchers.IO)

    /* Number of columns and rows in a sprite from the config */
    private val noOfColumns = (thumbnailPreviewConfig?.noOfColumns ?: 10)
    /**
     * The defaults describe a 10x10 grid of 192x108 thumbnails.
     */
    private val noOfRows = (thumbnailPreviewConfig?.noOfRows ?: 10)
    private val thumbnailHeight = (thumbnailPreviewConfig?.thumbnailHeight ?: 108)
    private val thumbnailWidth = (thumbnailPreviewConfig?.thumbnailWidth ?: 192)

    /* Duration of a keyframe in milliseconds from the config */
    private val keyframeDurationMs = (thumbnailPreviewConfig?.keyframeDurationMs ?: 6000)

    /* To decide if sprites need to be prefetched */
    private val isPrefetchRequired = (thumbnailPreviewConfig?.isPrefetchRequired ?: true)

    /* To know if sprites need to be deleted from disk */
    private val shouldDeleteFromDiskOnExit = (
            thumbnailPreviewConfig?.shouldDeleteFromDiskOnExit ?: true
            )

    /*
    * List to store request handler details of thumbnails not found in cache which need to be
    * returned when we add the sprite to the disk cache
    * */
    private val pendingHandlers = mutableListOf<Pair<Long, (Bitmap?) -> Unit>>()

    /*
     * List to store the sprite URLs that are currently being downloaded
     */
    private val downloadsInProgressTracker = mutableListOf<String>()

    /*
     * List to store download jobs that are currently running
     */
    private var downloadingJobs = mutableListOf<Pair<Job, String>>()

    /* Length of a sprite in milliseconds */
    private val eachSpriteDurationMs = (
            noOfColumns * noOfRows * keyframeDurationMs
            )

    /* Value to calculate the space needed to store each sprite */
    private val eachSpriteSizeKb = (
            thumbnailWidth * thumbnailHeight * noOfColumns * noOfRows * 4 / 1024
            )

    private val imageCacheConfig: ImageCache.Config = object : ImageCache.Config {
        override val vmMemoryUsage = 50
        override val diskSpaceUsage = 50
    }

    override var playbackState: PlaybackState
        get() = internalPlaybackState
        set(value) {
            // Reading playbackState before it has ever been set throws, because the backing
            // property is lateinit.
            internalPlaybackState = value
            playbackStateChangeObserver = value
        }

    /**
     * Fires only when the state actually changes. Because the initial value is IDLE, a first set
     * to IDLE triggers no cleanup.
     */
    private var playbackStateChangeObserver: PlaybackState by Delegates.observable(PlaybackState.IDLE) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (PlaybackState.STOPPING == newValue ||
                PlaybackState.IDLE == newValue) {
                if (shouldDeleteFromDiskOnExit) {
                    logger.trace { "Removing all sprites from the cache" }
                } else {
                    logger.trace { "Removing sprites only from memory but not disk" }
                }
                spriteCache.removeAll(shouldDeleteFromDiskOnExit)
                // Cancelling the scope also stops running downloads and prefetching. Later
                // launches on this same scope do not run.
                coroutineScope.cancel()
            }
        }
    }

    /* To store the downloaded sprites */
    private lateinit var spriteCache: ImageCache

    /* To check if the sprites before play have been prefetched */
    private var alreadyPrefetchedSprites = false

    init {
        // When this flag is set, spriteCache stays uninitialised, so any path that touches the
        // cache throws. No prefetching is started either.
        if (!isRunningUnitTests) {
            spriteCache = ImageCache.Factory.createImageCache(
                applicationContext = appContext,
                cacheConfig = imageCacheConfig
            )
            // In init both flags are still false, so only isPrefetchRequired decides whether
            // prefetching starts.
            if (isPrefetchRequired && !alreadyPrefetchedSprites && !isPrefetching) {
                alreadyPrefetchedSprites = true
                coroutineScope.launch(Dispatchers.IO) {
                    // The flag is set only once the coroutine runs. Requests made before that
                    // point download their sprites directly.
                    isPrefetching = true
                    prefetchSprites()
                }
            }
        }
        logger.trace { "Thumbnail preview initialised" }
        logger.trace { "Each sprite needs $eachSpriteSizeKb to be stored" }
    }

    /**
     * Retrieves a thumbnail preview for the specified position and invokes the provided handler with the result.
     *
     * The function first checks if a thumbnail sprite is already in the local cache.
     * If not found, it downloads the necessary sprite from a remote server, caches it
     * for future use, and then extracts the appropriate thumbnail based on the position.
     *
     * In case the thumbnail image is not found in the disk cache while prefetching or a download
     * of its sprite is in progress, the pending thumbnail request handlers are added to a list.
     *
     * @param positionMs The playback position in milliseconds for which to retrieve the thumbnail
     * @param thumbnailHandler A callback function that receives nullable [Bitmap].
     * The bitmap will be null if the thumbnail cannot be retrieved
     */
    override suspend fun getThumbnail(positionMs: Long, thumbnailHandler: (Bitmap?) -> Unit) {

        // Rounds down to the keyframe start, for example 13500 becomes 12000. The sprite duration
        // is a whole number of keyframes, so rounding never moves a position into another sprite.
        val keyframePositionMs = positionMs - positionMs % keyframeDurationMs
        val spriteURL: String = getSpriteURLByTimelinePosition(keyframePositionMs)

        // When the caller's coroutine is no longer active, the handler is never invoked.
        if (!coroutineContext.isActive) {
            return
        }

        val imagePath = spriteCache.getImagePath(
                ImageRetrieveInfo(spriteURL, ImageType.JPEG, CacheUsagePolicy.DISK)
        )

        /*
         * If sprite is not found in local cache, download it from the remote server
         * and cache it for the next time it's needed.
         */
        if (imagePath != null) {
            // Cancellation is checked again after the disk lookup, before the handler is called.
            if (coroutineContext.isActive) {
                logger.trace { "Getting jpeg image from disk cache" }
                thumbnailHandler(getThumbnailFromSprite(imagePath, positionMs))
            }
        } else {
            if (coroutineContext.isActive) {
                if (!isPrefetching) {
                    downloadAndCacheSprite(positionMs, spriteURL, thumbnailHandler)
                } else {
                    // If sprite prefetching is in progress, add the handler to the pending handlers list
                    logger.trace { "Prefetching in progress" }
                    // The handler is invoked only when fulfillPendingHandlersForSprite runs for
                    // this sprite's URL.
                    synchronized(pendingHandlers) { pendingHandlers.add(Pair(positionMs, thumbnailHandler)) }
                }
            }
        }
    }

    /**
     * Creates the URL for the sprite in which we find the thumnail for the provided player timestamp.
     */
    private fun getSpriteURLByTimelinePosition(positionMs: Long): String {
        // Sprite numbers start at 1. With the defaults, positions 0 to 599999 map to sprite 1 and
        // 600000 maps to sprite 2.
        return endpointURL.replace("~index~", "${(positionMs / eachSpriteDurationMs) + 1}")
    }

    /**
     * Creates the sprite url for a particular sprite number
     */
    private fun getSpriteURLBySpriteNumber(spriteNumber: Long): String {
        return endpointURL.replace("~index~", "$spriteNumber")
    }

    /**
     * Downloads a sprite from a URL.
     *
     * @param spriteURL The URL of the sprite to download
     * @return A byte array containing the downloaded sprite
     */
    private suspend fun downloadCompressedSprite(spriteURL: String): ByteArray {
        return withContext(Dispatchers.IO) {
            // Reads the whole body into memory. A failure propagates into the launching job, where
            // errorHandler logs it.
            URL(spriteURL).openStream().use { it.readBytes() }
        }
    }

    /**
     * Downloads the sprite and adds it to the cache
     *
     * @param positionMs The position of playback for which the preview is needed
     * @param spriteURL The URL of the sprite
     * @param thumbnailHandler Handler to return the thumbnail by the using code
     */
    private fun downloadAndCacheSprite(positionMs: Long, spriteURL: String, thumbnailHandler: (Bitmap?) -> Unit) {
        logger.trace {"Image not found in cache" }
        // Only one download runs per sprite URL. A second request for the same sprite queues its
        // handler instead.
        if (!downloadsInProgressTracker.contains(spriteURL)) {
            downloadsInProgressTracker.add(spriteURL)
            // Finished jobs are pruned first, so the concurrency limit counts only jobs that are
            // still tracked as running.
            removeCompletedDownloads()
            limitConcurrentDownloads()
            val job = coroutineScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    val bitmap: ByteArray = try {
                        downloadCompressedSprite(spriteURL)
                    } finally {
                        downloadsInProgressTracker.remove(spriteURL)
                    }
                    spriteCache.addImage(
                        imageUrl = spriteURL,
                        cacheStrategy = CacheStrategy(bitmap, CacheUsagePolicy.DISK)
                    )
                    fulfillPendingHandlersForSprite(spriteURL)
                }
            }
            // The job is tracked together with its URL so that limitConcurrentDownloads can cancel
            // the oldest one.
            downloadingJobs.add(Pair(job, spriteURL))
        } else {
            logger.trace { "Sprite download in progress for position $positionMs" }
            synchronized(pendingHandlers) { pendingHandlers.add(Pair(positionMs, thumbnailHandler)) }
        }
    }

    /** Returns the X offset of the keyframe in a sprite */
    internal fun getSpritePositionX(positionMs: Long): Int {
        // At the very end of the video, step back slightly so the position maps to the last thumbnail
        val positionMsAdjusted = if (positionMs == videoDurationMs) {
            // A position exactly at the end would otherwise fall on the first keyframe of the next
            // sprite. With a 600000 ms video, 600000 would map to sprite index 1 at offset 0,
            // while 599990 maps to the last cell of sprite 0.
            positionMs - 10
        } else {
            positionMs
        }
        // With the defaults (10x10 grid, 6000 ms keyframes, 600000 ms per sprite), position 650000
        // is keyframe 108 in sprite index 1. The offset within that sprite is (650000 - 600000) /
        // 6000 = 8, so the column is 8 and x = 8 * 192 = 1536.
        val keyframeTimeStamp = positionMsAdjusted / keyframeDurationMs

        // Find which sequential number this sprite is
        val sequentialNumber = (keyframeTimeStamp / noOfColumns / noOfRows).toInt()

        // Find the X position of the keyframe in sprite
        val xPositionInSprite = (
                (
                        positionMsAdjusted - (
                                sequentialNumber *
                                        eachSpriteDurationMs
                                )
                        ) / keyframeDurationMs
                ).toInt()%noOfColumns

        return thumbnailWidth * xPositionInSprite
    }

    /** Returns the y offset of the keyframe shown in a sprite */
    internal fun getSpritePositionY(positionMs: Long): Int {
        // At the very end of the video, step back slightly so the position maps to the last thumbnail
        val positionMsAdjusted = if (positionMs == videoDurationMs) {
            (positionMs - 10)
        } else {
            positionMs
        }
        // Same walk as the X offset, but the keyframe index inside the sprite is divided by the
        // column count. Position 725000 gives index 20, so the row is 2 and y = 2 * 108 = 216.
        val keyframeTimeStamp = positionMsAdjusted / keyframeDurationMs

        // Find what sequential number this sprite is
        val sequentialNumber = (keyframeTimeStamp / noOfColumns / noOfRows).toInt()

        // Find the row of the keyframe in sprite
        val xPositionInSprite = (
                (positionMsAdjusted - (sequentialNumber * eachSpriteDurationMs)) / keyframeDurationMs).toInt() / noOfColumns

        return thumbnailHeight * xPositionInSprite
    }

    /**
     * Extracts and returns the thumbnail for a player timestamp from the sprite.
     * Returns null if any exceptions happen in the process of the thumbnail being cropped/
     */
    private suspend fun getThumbnailFromSprite(spritePath: String, positionMs: Long): Bitmap? {
        var bitmapRegion: Bitmap? = null
        if (!coroutineContext.isActive) {
            return bitmapRegion
        }
        // To find out required memory to crop the thumbnail and not load the actual sprite
        val requiredMemoryKb = (thumbnailWidth * thumbnailHeight * 4) / 1024

        // Before we attempt to retrieve the thumbnail, we check if we have enough memory
        if (hasEnoughMemory(requiredMemoryKb)) {
            try {
                val region = Rect()

                region.left = getSpritePositionX(positionMs)
                region.top = getSpritePositionY(positionMs)
                // Rect right and bottom are exclusive, so the region is exactly one thumbnail in
                // size.
                region.right = (region.left + thumbnailWidth)
                region.bottom = (region.top + thumbnailHeight)

                val bitmapRegionDecoder: BitmapRegionDecoder =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        BitmapRegionDecoder.newInstance(spritePath)!!
                    } else {
                        @Suppress("DEPRECATION")
                        BitmapRegionDecoder.newInstance(spritePath, false)!!
                    }

                try {
                    bitmapRegion = bitmapRegionDecoder.decodeRegion(region, null)
                } finally {
                    bitmapRegionDecoder.recycle()
                }

            } catch (e: Exception) {
                logger.trace { "Error occurred in cropping image file for position $positionMs : $e" }

            }
        } else {
            logger.trace { "Memory not sufficient to decode the image for position $positionMs" }
        }
        return bitmapRegion
    }

    /**
     * This function goes through the list of ongoing jobs and if any of them are completed,
     * they are removed
     */
    private fun removeCompletedDownloads() {
        // Completed jobs are collected first and removed afterwards, because removing while
        // iterating with forEach throws ConcurrentModificationException.
        val completedDownloads = mutableListOf<Pair<Job, String>>()
        downloadingJobs.forEach { job ->
            if (job.first.isCompleted)
                completedDownloads.add(job)
        }
        downloadingJobs.removeAll(completedDownloads)
    }

    /**
     * This function limits the number of concurrent downloads of thumbnails
     * which are taking place
     */
    private fun limitConcurrentDownloads() {
        // Needs maxConcurrentThumbnailDownloads of at least 1. With 0 and an empty list, index 0
        // throws. At capacity, the oldest job in insertion order is cancelled to make room for the
        // new one.
        if (downloadingJobs.size >= maxConcurrentThumbnailDownloads) {
            downloadingJobs[0].first.cancel()
            downloadingJobs.removeAt(0)
        }
    }

    /**
     * This function runs in the coroutine internal scope and checks the list of pending handlers
     * and if the sprite if of any of them is the one added to cache, the handler is fulfilled
     */
    private suspend fun fulfillPendingHandlersForSprite(spriteURL: String) {

        // apply captures the lookup result, so the !! below always sees the non-null path that
        // passed this check.
        var imagePath: String?
        if ((spriteCache.getImagePath(
                ImageRetrieveInfo(
                    imageUrl = spriteURL,
                    imageType = ImageType.JPEG,
                    cacheUsagePolicy = CacheUsagePolicy.DISK
                )
            )).apply { imagePath = this } != null) {
            // Each handler is matched by its raw position, which resolves to the same sprite as
            // its rounded keyframe position.
            val matchedHandlers = synchronized(pendingHandlers) {
                pendingHandlers.filter { getSpriteURLByTimelinePosition(it.first) == spriteURL }
                    .also { pendingHandlers.removeAll(it) }
            }
            matchedHandlers.forEach { pair ->
                if (getSpriteURLByTimelinePosition(pair.first) == spriteURL) {
                    val bitmap = getThumbnailFromSprite(imagePath!!, pair.first)
                    logger.trace { "Fulfilling pending handler for position ${pair.first}" }
                    pair.second(bitmap)
                }
            }
        }
    }

    /**
     * Logic to decide which prefetching algorithm needs to be used based on the player initial position
     */
    private suspend fun prefetchSprites() {
        // Rounds up so a partial last sprite counts. For example 3100000 ms / 600000 ms gives 6. A
        // zero duration gives 0, and then no sprite is fetched.
        val noOfSprites =
            ceil(videoDurationMs / eachSpriteDurationMs.toFloat()).toLong()
        // The 1-based sprite that holds the start position. Sprite 1 and the last sprite use a
        // plain sequential order.
        val playerSpritePosition = playerInitialPositionMs / eachSpriteDurationMs + 1

        if (playerSpritePosition == 1L) { // If play from starting position
            prefetchSequentially(noOfSprites)

        } else if (playerSpritePosition == noOfSprites) { // If play from end position
            prefetchSequentially(noOfSprites, true)

        } else { // Dynamic prefetching when player start position is from middle
            val order = getDynamicPrefetchingOrder(
                playerInitialPosition = playerInitialPositionMs,
                numberOfSprites = noOfSprites,
                eachSpriteDuration = eachSpriteDurationMs
            )

            prefetchDynamically(order)
        }

        logger.trace { "Prefetching sprites for thumbnail preview complete" }
        alreadyPrefetchedSprites = true
        isPrefetching = false
    }

    /**
     * Handles prefetching of sprites based on a priority order passed by the user
     */
    private suspend fun prefetchDynamically(downloadOrder: List<Long>) {
        var batchNumber = 1
        // Downloads go in pairs in priority order, so prefetching here runs at most two downloads
        // at a time, whatever the configured limit.
        for (i in 0..downloadOrder.size - 1 step 2) {
            val ongoingJobs = mutableListOf<Job>()
            if (isAlreadyInDiskCache(downloadOrder[i])) {
                logger.trace { "Sprite ${downloadOrder[i]} already in disk cache" }

            } else {
                ongoingJobs.add(returnDownloadJob(downloadOrder[i]))
            }
            if (i + 1 < downloadOrder.size) {
                if (isAlreadyInDiskCache(downloadOrder[i + 1])) {
                    logger.trace { "Sprite ${downloadOrder[i + 1]} already in disk cache" }
                } else {
                    ongoingJobs.add(returnDownloadJob(downloadOrder[i + 1]))
                }
            }

            // The next pair starts only after both downloads of this pair finish.
            ongoingJobs.joinAll()
            logger.trace { "Batch $batchNumber finished downloading" }
            batchNumber++
        }
    }

    /**
     * Dynamically prefetches sprites in a sequential manner
     *
     * @param reverse Percolates and downloads sprite in reverse. Defaults to false
     */
    private suspend fun prefetchSequentially(numberOfSprites: Long, reverse: Boolean? = false) {
        // Only an explicit false takes the forward path. Both true and null go backwards.
        if (reverse == false) {
            val loopLimit =
                numberOfSprites / maxConcurrentThumbnailDownloads  // No of batches needed

            // The range is inclusive, giving numberOfSprites / max + 1 batches. With 5 sprites and
            // a limit of 2, the batches are 1-2, 3-4 and 5. With 4 sprites the last batch is empty
            // and joinAll returns at once.
            for (i in 0..loopLimit) {
                val ongoingJobs = mutableListOf<Job>()
                val start = (i * maxConcurrentThumbnailDownloads + 1)
                val end = (start + (maxConcurrentThumbnailDownloads) - 1)

                for (spriteNumber in start..end) {

                    if (spriteNumber > numberOfSprites) {    // That's all there is to download
                        break
                    }
                    if (isAlreadyInDiskCache(spriteNumber)) {
                        logger.trace { "Sprite $spriteNumber already in disk cache" }
                        continue
                    } else {
                        ongoingJobs.add(returnDownloadJob(spriteNumber))
                    }
                }
                ongoingJobs.joinAll()
                logger.trace { "Batch $i finished downloading" }
            }
        } else {
            val loopLimit =
                numberOfSprites / maxConcurrentThumbnailDownloads  // No of batches needed

            var end = numberOfSprites
            for (i in 0..loopLimit) {
                val ongoingJobs = mutableListOf<Job>()
                // Walks down from the end. With 5 sprites and a limit of 2, the batches are 5-4,
                // 3-2 and 1, and sprite numbers below 1 are skipped.
                val start = end - (maxConcurrentThumbnailDownloads) + 1

                for (spriteNumber in end downTo start) {
                    if (spriteNumber < 1) {    // That's all there is to download
                        break
                    }
                    if (isAlreadyInDiskCache(spriteNumber)) {
                        logger.trace { "Sprite $spriteNumber already in disk cache" }
                        continue
                    } else {
                        ongoingJobs.add(returnDownloadJob(spriteNumber))
                    }
                }
                ongoingJobs.joinAll()
                logger.trace { "Batch $i finished downloading" }
                end = start - 1
            }
        }
    }

    /**
     * Launches a download job for the provided sprite number and
     * returns the job
     */
    private fun returnDownloadJob(spriteNumber: Long): Job {
        // Begin the downloads
        val spriteURL = getSpriteURLBySpriteNumber(spriteNumber)
        return coroutineScope.launch(Dispatchers.IO) {

            val spriteBytes: ByteArray = downloadCompressedSprite(spriteURL)

            logger.trace { "Downloading sprite $spriteURL" }

            // Add it directly to the disk cache
            if (!spriteCache.addImage(
                    imageUrl = spriteURL,
                    cacheStrategy = CacheStrategy(spriteBytes, CacheUsagePolicy.DISK)
                )
            ) {
                // When the cache rejects the sprite, pending handlers for it are not called.
                logger.error { "No image added to cache" }
                return@launch
            }

            // Call pending handlers incase entry is required
            fulfillPendingHandlersForSprite(spriteURL)

            logger.trace { "Added sprite $spriteNumber to cache" }
        }
    }

    /**
     * The logic for dynamic prefetching is to download two sprites at a time
     * relative to where the player is placed first, alternating forward and backward.
     * For a player placed in a middle sprite the order looks like:
     *      5, 6, 4, 7, 3, 8...
     */
    internal fun getDynamicPrefetchingOrder(playerInitialPosition: Long, numberOfSprites: Long, eachSpriteDuration: Long): List<Long> {

        val playerInitialSpritePosition = (playerInitialPosition / eachSpriteDuration + 1)

        val order = mutableListOf<Long>(playerInitialSpritePosition)

        var forward: Long = 1
        var percolate: Long = 1
        var percolateStarted = false
        var streamUpToEnd = false

        // Every pass appends one sprite ahead of the start, then one behind it, and the loop ends
        // at exactly numberOfSprites entries. For start sprite 5 of 8 this gives 5, 6, 4, 7, 3, 8,
        // 2, 1. Once the forward side passes the last sprite, counting restarts from sprite 1.
        // Once the backward side reaches zero, it continues from the last sprite downwards. For
        // start 2 of 6 this gives 2, 3, 1, 4, 6, 5.
        while (order.size < numberOfSprites.toInt()) {

            if (!streamUpToEnd && playerInitialSpritePosition + forward <= numberOfSprites) {
                order.add(playerInitialSpritePosition + forward)
            } else {
                if (!streamUpToEnd) {
                    forward = 1
                    streamUpToEnd = true
                }
                order.add(forward)
            }
            if (order.size >= numberOfSprites.toInt()) {
                break
            }

            if (!percolateStarted && playerInitialSpritePosition - percolate > 0) {
                order.add((playerInitialSpritePosition) - percolate)
            } else {
                if (!percolateStarted) {
                    percolate = 0
                    percolateStarted = true
                }
                order.add(numberOfSprites - percolate)
            }
            forward++
            percolate++
        }
        return order
    }

    /**
     * Check if sprite is already in disk cache
     *
     * @param spriteNumber The sprite number whose existence is to be checked
     */
    private fun isAlreadyInDiskCache(spriteNumber: Long): Boolean {
        val spriteURL = getSpriteURLBySpriteNumber(spriteNumber)
        return spriteCache.getImage(ImageRetrieveInfo(spriteURL, ImageType.JPEG, CacheUsagePolicy.DISK)) != null
    }

    /**
     * returns true or false based on if we have enough memory to decode regions of the sprite
     */
    private fun hasEnoughMemory(requiredMemoryKb: Int): Boolean {
        val runtime = Runtime.getRuntime()

        val usedMemoryInBytes = runtime.totalMemory() - runtime.freeMemory()
        val usedMemoryInKilobytes = (usedMemoryInBytes / 1024).toInt()

        // Headroom is the heap limit minus what is in use. For example, 262144 KB max with 100000
        // KB used leaves 162144 KB. The comparison below is strict.
        val maxAvailableMemoryKb = ((runtime.maxMemory() / 1024) - usedMemoryInKilobytes).toInt()

        logger.trace { "Maximum available memory: $maxAvailableMemoryKb" }
        logger.trace { "Required memory: $requiredMemoryKb" }
        return requiredMemoryKb < maxAvailableMemoryKb
    }
}
