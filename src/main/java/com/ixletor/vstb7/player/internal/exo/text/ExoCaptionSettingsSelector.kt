/*
 * Keeps the caption style and text size the player should use and pushes them onto a media3
 * SubtitleView. The choices are stored in fields, so a view attached later through setSubtitleView
 * still receives them, and each public setter also applies its value at once when a view is
 * present. The view is held only weakly and may disappear at any time. Every path that touches it
 * therefore reads it once and does nothing when it is null. Private helpers convert between the
 * app's CaptionStyle/EdgeType and media3's CaptionStyleCompat and integer edge constants.
 */
package com.ixletor.vstb7.player.internal.exo.text

import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.ixletor.vstb7.player.text.CaptionSettingsSelector
import com.ixletor.vstb7.player.text.CaptionStyle
import com.ixletor.vstb7.player.text.EdgeType
import java.lang.ref.WeakReference

class ExoCaptionSettingsSelector : CaptionSettingsSelector {
    /**
     * Null until setSubtitleView runs, and null again once the referenced view has been garbage
     * collected.
     */
    private val subtitleView: SubtitleView?
        get() = weakSubtitleView.get()

    /**
     * When true, the view falls back to the user's system caption style and userCaptionStyle is
     * ignored when the view is configured.
     */
    private var didUserOptDefaultTextStyle = true
    private var didUserOptDefaultTextSize: Boolean
    private var userCaptionStyle: CaptionStyle
    private var weakSubtitleView: WeakReference<SubtitleView?>

    /**
     * At most one of the two size pairs is non-null, because each size setter clears the other;
     * the later call decides which mode is replayed.
     */
    private var fractionalTextSizePair: Pair<Float, Boolean>? = null
    private var absoluteTextSizePair: Pair<Int, Float>? = null

    init {
        val captionStyleCompat = CaptionStyleCompat.DEFAULT

        // Starts from media3's default style so the field holds a valid value before setStyle is
        // ever called.
        userCaptionStyle = toAdaptedCaptionStyle(captionStyleCompat)
        didUserOptDefaultTextSize = true
        weakSubtitleView = WeakReference(null)
    }

    /**
     * Replays the stored style and size so a newly attached view matches earlier setter calls.
     */
    fun setSubtitleView(subtitleView: SubtitleView) {
        weakSubtitleView = WeakReference(subtitleView)

        configureStylesToView()
        configureTextSizeToView()
    }

    private fun configureStylesToView() {
        val subtitleView = subtitleView ?: return

        if (didUserOptDefaultTextStyle) {
            subtitleView.setUserDefaultStyle()
        } else {
            subtitleView.setStyle(toExoCaptionStyle(userCaptionStyle))

        }
    }

    private fun configureTextSizeToView() {
        val subtitleView = subtitleView ?: return

        val fractionalTextSizePair = this.fractionalTextSizePair
        val absoluteTextSizePair = this.absoluteTextSizePair

        // The default-size flag is checked first, so stored pairs are ignored while it is true.
        // setUserDefaultTextSize leaves the pairs in place, but a later size setter replaces them
        // anyway.
        if (didUserOptDefaultTextSize) {
            subtitleView.setUserDefaultTextSize()
        } else if (fractionalTextSizePair != null) {
            subtitleView.setFractionalTextSize(
                    fractionalTextSizePair.first, fractionalTextSizePair.second)
        } else if (absoluteTextSizePair != null) {
            subtitleView.setFixedTextSize(
                    absoluteTextSizePair.first, absoluteTextSizePair.second)
        }

    }

    /**
     * Only the flag is stored; userCaptionStyle keeps its last value but is not used while the
     * flag is true.
     */
    override fun setUserDefaultStyle() {
        didUserOptDefaultTextStyle = true

        subtitleView?.setUserDefaultStyle()
    }

    override fun setStyle(captionStyle: CaptionStyle) {
        didUserOptDefaultTextStyle = false
        userCaptionStyle = captionStyle

        subtitleView?.setStyle(toExoCaptionStyle(captionStyle))
    }

    override fun setUserDefaultTextSize() {
        didUserOptDefaultTextSize = true

        subtitleView?.setUserDefaultTextSize()
    }

    /**
     * Clearing the absolute pair makes a later configureTextSizeToView replay this fractional
     * size.
     */
    override fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean) {
        fractionalTextSizePair = Pair(fractionOfHeight, ignorePadding)
        absoluteTextSizePair = null
        didUserOptDefaultTextSize = false

        subtitleView?.setFractionalTextSize(fractionOfHeight, ignorePadding)
    }

    /**
     * Mirrors setFractionalTextSize: the fractional pair is cleared so only this fixed size is
     * replayed.
     */
    override fun setFixedTextSize(unit: Int, size: Float) {
        fractionalTextSizePair = null
        didUserOptDefaultTextSize = false
        absoluteTextSizePair = Pair(unit, size)

        subtitleView?.setFixedTextSize(unit, size)

    }

    /**
     * The value is clamped to 0..90 and read as a percentage of the view height. For example, -5
     * becomes 0, 40 becomes 0.4 and 150 becomes 0.9. Unlike style and size, it is not stored, so
     * only a view attached at call time receives it.
     */
    override fun setSubtitleBottomMarginPosition(subtitleBottomMarginPosition: Int) {
        // The 0..90 branch is tested first, so the boundary values 0 and 90 pass through
        // unchanged.
        val correctedPosition: Int = when (subtitleBottomMarginPosition) {
            in 0..90 -> {
                subtitleBottomMarginPosition
            }
            in Int.MIN_VALUE..0 -> {
                0
            }
            in 90..Int.MAX_VALUE -> {
                90
            }
            else -> {
                0
            }
        }
        val bottomPadding = correctedPosition.toFloat() / 100
        subtitleView?.setBottomPaddingFraction(bottomPadding)
    }

    private fun toExoCaptionStyle(captionStyle: CaptionStyle): CaptionStyleCompat {
        return CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor,
                captionStyle.windowColor, toExoEdgeType(captionStyle.edgeType), captionStyle.edgeColor,
                captionStyle.typeface)
    }

    private fun toExoEdgeType(edgeType: EdgeType): Int {
        return when (edgeType) {
            EdgeType.NONE -> {
                CaptionStyleCompat.EDGE_TYPE_NONE
            }
            EdgeType.OUTLINE -> {
                CaptionStyleCompat.EDGE_TYPE_OUTLINE
            }
            EdgeType.DROP_SHADOW -> {
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            }
            EdgeType.RAISED -> {
                CaptionStyleCompat.EDGE_TYPE_RAISED
            }
            EdgeType.DEPRESSED -> {
                CaptionStyleCompat.EDGE_TYPE_DEPRESSED
            }
        }
    }

    private fun toAdaptedCaptionStyle(captionStyleCompat: CaptionStyleCompat): CaptionStyle {
        return CaptionStyle(captionStyleCompat.foregroundColor, captionStyleCompat.backgroundColor,
                captionStyleCompat.windowColor, toAdaptedEdgeType(captionStyleCompat.edgeType), captionStyleCompat.edgeColor,
                captionStyleCompat.typeface)
    }

    /**
     * Any integer outside the five media3 edge constants throws IllegalArgumentException, so
     * unknown styles cannot be adapted.
     */
    private fun toAdaptedEdgeType(exoEdgeType: Int): EdgeType {
        return when (exoEdgeType) {
            CaptionStyleCompat.EDGE_TYPE_NONE -> {
                EdgeType.NONE
            }
            CaptionStyleCompat.EDGE_TYPE_OUTLINE -> {
                EdgeType.OUTLINE
            }
            CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW -> {
                EdgeType.DROP_SHADOW
            }
            CaptionStyleCompat.EDGE_TYPE_RAISED -> {
                EdgeType.RAISED
            }
            CaptionStyleCompat.EDGE_TYPE_DEPRESSED -> {
                EdgeType.DEPRESSED
            }
            else -> {
                throw IllegalArgumentException("Invalid Edge Type passed")
            }
        }
    }
}
