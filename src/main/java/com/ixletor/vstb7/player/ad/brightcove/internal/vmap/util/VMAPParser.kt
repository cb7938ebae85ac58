/*
 * Fetches a VMAP document on the IO dispatcher and turns it into Brightcove cue points plus an
 * optional extension with the stream URI and thumbnail URL. It uses the platform DOM parser and
 * matches elements by local name, so namespace prefixes are ignored. Each AdBreak gives one cue
 * point per Ad that has a Linear creative, and every one of them carries the break's offset in ms.
 * Any exception from the download or the parse is logged and returned as the second element, with
 * the first left null.
 */
package com.ixletor.vstb7.player.ad.brightcove.internal.vmap.util

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.brightcove.defaultPlayerLogger
import com.ixletor.vstb7.player.ad.brightcove.internal.vmap.model.VMAPExtension
import com.ixletor.vstb7.player.ad.brightcove.internal.vmap.model.VMAPThumbnail
import com.ixletor.vstb7.player.ad.brightcove.model.BrightcoveAdCuePoint
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

/**
 * Downloads a VMAP document and reads its ad breaks as cue points (one per linear ad) and its
 * Brightcove extension. A download or parse failure gives the error instead.
 */
internal suspend fun downloadAndParseVMAPContent(
    vmapUrl: String
): Pair<Pair<VMAPExtension?, List<BrightcoveAdCuePoint>>?, Error?> = withContext(Dispatchers.IO) {
    // URL.readText blocks, which is why the whole body runs on Dispatchers.IO.
    try {
        Pair(parseVMAPContent(URL(vmapUrl).readText()), null)
    } catch (e: Exception) {
        defaultPlayerLogger.error { "VMAP download or parse failure for $vmapUrl: $e" }
        Pair(null, Error.create(527620, "VMAP download or parse failure: ${e.message}"))
    }
}

internal fun parseVMAPContent(vmap: String): Pair<VMAPExtension?, List<BrightcoveAdCuePoint>> {
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(vmap.byteInputStream()).documentElement
    val cuePoints = root.children("AdBreak").flatMap { adBreak ->
        val timeOffset = adBreak.getAttribute("timeOffset").trim()
        // A percentage offset other than 0% or 100% has no fixed position here, so that break is
        // dropped with all its ads; 50% gives nothing.
        if (timeOffset.endsWith("%") && timeOffset != "0%" && timeOffset != "100%") return@flatMap emptyList()
        val offsetMs = timeOffsetToMs(timeOffset)
        adBreak.descendants("Ad").mapNotNull { ad ->
            val linear = ad.descendants("Linear").firstOrNull() ?: return@mapNotNull null
            val skipOffset = linear.getAttribute("skipoffset").trim().takeIf { it.isNotEmpty() }
            // A missing Duration counts as zero length.
            val durationMs = clockToMs(linear.descendants("Duration").firstOrNull()?.textContent?.trim() ?: "00:00:00").toDouble()
            BrightcoveAdCuePoint(
                id = ad.getAttribute("id").takeIf { it.isNotEmpty() },
                durationMs = durationMs,
                startTimeOffsetMs = offsetMs.toDouble(),
                isSkippable = skipOffset != null,
                skipOffsetMs = skipOffset?.let {
                    // A percentage is a share of the ad's duration: 25% of 20000 ms gives 5000 ms.
                    // Any other value is read as a clock time.
                    if (it.endsWith("%")) durationMs * it.dropLast(1).trim().toDouble() / 100 else clockToMs(it).toDouble()
                },
            )
        }
    }
    val extension = root.descendants("Extension").firstOrNull()?.let { ext ->
        VMAPExtension(
            contentURI = ext.descendants("contentURI").firstOrNull()?.textContent?.trim(),
            thumbnail = ext.descendants("thumbnail").firstOrNull()?.getAttribute("url")?.takeIf { it.isNotEmpty() }
                ?.let { VMAPThumbnail(it) },
        )
    }
    return Pair(extension, cuePoints)
}

/** "start" or "0%" is 0, "end" or "100%" is -1, else a clock time HH:MM:SS(.mmm) or plain seconds. */
private fun timeOffsetToMs(timeOffset: String): Long = when (timeOffset) {
    "start", "0%" -> 0L
    "end", "100%" -> -1L
    else -> clockToMs(timeOffset)
}

private fun clockToMs(clock: String): Long {
    // Missing leading parts become zero: "90" becomes 0, 0, 90 and "1:30" becomes 0, 1, 30.
    val (h, m, s) = clock.split(":").let { if (it.size == 3) it else List(3 - minOf(it.size, 2)) { "0" } + it.takeLast(2) }
    // The seconds may have a fraction: "01:02:03.5" gives (3600 + 120) * 1000 + 3500 = 3723500 ms.
    return ((h.toLong() * 3600 + m.toLong() * 60) * 1000 + (s.toDouble() * 1000).toLong())
}

private fun Element.localName(): String = tagName.substringAfter(':')

/**
 * Looks only at direct child elements. descendants instead walks the whole subtree through
 * getElementsByTagName("*"), so it finds an Ad or Linear at any depth.
 */
private fun Element.children(name: String): List<Element> =
    (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }.filter { it.localName() == name }

private fun Element.descendants(name: String): List<Element> =
    getElementsByTagName("*").let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }
        .filter { it.localName() == name }
