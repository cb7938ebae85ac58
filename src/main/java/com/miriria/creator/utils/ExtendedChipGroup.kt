/*
 * Shows a list of text labels as checkable chips laid out in wrapped rows, with a limit on how
 * many rows stay visible. populateChips rebuilds every chip view from a label list and keeps a
 * copy of the labels in chips. onLayout then places each visible child from the start edge,
 * mirrored for right-to-left, and moves to a new row when the next chip would cross the end edge.
 * It tags each chip with its row and hides chips past maxRow. When a wrap leaves the last allowed
 * row, the previous chip is restyled into an expand chip; clicking it lifts the limit and
 * rebuilds, and may add a collapse chip that rebuilds with defaultMaxRow again.
 */
package com.miriria.creator.utils

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import common.AdLayoutIds
import palette.ThemeColors
import res.Drawables
import res.Ids
import res.Strings
import res.StyleableAttrs
import res.TextStyle
import styles.Attr
import styles.Style
import styles.Styleable

/**
 * A chip group that lays its chips out in rows like words in a paragraph. Rows beyond the
 * maximum row count are hidden and the last chip of the last visible row becomes a chip that
 * expands the group. Once expanded, a chip that collapses it again is added if a hide text is set.
 */
class ExtendedChipGroup : ChipGroup {
    /**
     * Rows used by the latest layout pass: 0 for an empty group, otherwise reset to 1 each pass
     * and raised on every wrap, so it also counts rows whose chips were hidden.
     */
    var row = 0
    /**
     * Current row limit: addExpandChip raises it to Int.MAX_VALUE and onCollapseClick sets it back
     * from defaultMaxRow.
     */
    private var maxRow = Int.MAX_VALUE
    /**
     * Configured limit kept apart from maxRow so that collapsing can restore it after an expand
     * has overwritten maxRow.
     */
    private var defaultMaxRow = Int.MAX_VALUE
    /**
     * Only tested for emptiness: a non-empty value lets onLayout create the expand chip, whose
     * label comes from Strings.expandChips instead.
     */
    private var showText = ""
    /**
     * When non-empty, addExpandChip adds a collapse chip; with moreAtStart, a chip whose text
     * equals this value also forces the following chip onto a new row.
     */
    private var hideText = ""
    /**
     * Also decides where the collapse chip goes: at parentIndex - 1 when true, at the end when
     * false.
     */
    private var moreAtStart = false

    /**
     * Pixels added between rows.
     */
    private var verticalSpacing = 0
    /**
     * Pixels added after every chip along a row.
     */
    private var horizontalSpacing = 0

    /**
     * Create an ExtendedChipGroup instance
     *
     * @param c The context of the ExtendedChipGroup.
     */
    constructor(c: Context, attrs: AttributeSet?) : this(c, attrs, Attr.chipGroupStyle)

    /**
     * Create an ExtendedChipGroup instance
     *
     * @param c        The context of the ExtendedChipGroup.
     * @param aset     Attributes from XML.
     * @param defStyle Default style attribute.
     */
    constructor(c: Context, aset: AttributeSet?, defStyle: Int) : super(c, aset, defStyle) {
        // Falls back to Style.chipGroup when neither the XML nor defStyle supplies a value.
        val a: TypedArray = c.obtainStyledAttributes(
            aset,
            StyleableAttrs.extendedChipGroup,
            defStyle,
            Style.chipGroup
        )
        // the maximum row count is read with getColor
        maxRow = a.getColor(StyleableAttrs.maxRow, maxRow)
        // Keeps the XML limit so a later collapse returns to it.
        defaultMaxRow = maxRow
        showText = a.getString(StyleableAttrs.showText) ?: showText
        hideText = a.getString(StyleableAttrs.hideText) ?: hideText
        val normalStateTextColor = a.getColor(StyleableAttrs.normalStateTextColor, -3822)
        val fillColor = a.getColor(StyleableAttrs.fillColor, -12961221)
        a.getColor(StyleableAttrs.strokeColor, 0)
        moreAtStart = a.getBoolean(StyleableAttrs.moreAtStart, moreAtStart)
        a.recycle()
        val colors = intArrayOf(fillColor, normalStateTextColor)
        val states = arrayOf<IntArray?>(intArrayOf(android.R.attr.state_pressed), IntArray(0))
        val myList = ColorStateList(states, colors)

        // Multi-line mode is turned on only for a positive limit, so the chips can form the rows
        // that maxRow counts.
        if (maxRow > 0) {
            setSingleLine(false)
        }

        // Read with no default style or resource, so only spacing set directly on the view counts
        // and a missing value gives 0.
        val b: TypedArray = c.theme.obtainStyledAttributes(aset, StyleableAttrs.flowLayout, 0, 0)
        verticalSpacing = b.getDimensionPixelSize(Styleable.lineSpacing, 0)
        horizontalSpacing = b.getDimensionPixelSize(Styleable.itemSpacing, 0)
        b.recycle()
    }

    /**
     * Set the maximum number of rows for this layout.
     *
     * @param numberOfRows the maximum number of rows of the set
     */
    fun setMaxRow(numberOfRows: Int) {
        // Both are set so that a later collapse goes back to this value and not to the one from
        // XML.
        maxRow = numberOfRows
        defaultMaxRow = numberOfRows
    }

    fun setHideText(title: String) {
        hideText = title
    }

    fun setShowText(title: String) {
        showText = title
    }

    // list to keep track of all the chips

    private val chips: MutableList<String> = ArrayList()

    /**
     * The parameter shadows the chips field, so this.chips is the field. All views are removed
     * first, which also drops any expand or collapse chip. Empty labels are skipped and not
     * recorded, duplicates are kept, and the chip equal to selectedChip is checked; with the
     * default "" none is, since empty labels never get a chip.
     */
    fun populateChips(chips: List<String>, selectedChip: String = "") {
        removeAllViews()
        this.chips.clear()
        for (text in chips) {
            if (text.isNotEmpty()) {
                val newChip = Chip(context)
                newChip.text = text

                newChip.setTextAppearance(context, TextStyle.chip)
                newChip.isSelected = false
                newChip.isCheckable = true

                // 16 dp is converted with the screen density, e.g. density 2.0 gives 32 px, and
                // used for the left and right padding; the top and bottom values 6 and 8 are raw
                // pixels.
                val widthInDp = 16
                val widthInPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, widthInDp.toFloat(), resources.displayMetrics
                ).toInt()

                newChip.setPadding(widthInPx, 6, widthInPx, 8)
                newChip.gravity = Gravity.CENTER

                val chipDrawable = newChip.chipDrawable as ChipDrawable

                newChip.setTextColor(ColorStateList.valueOf(Color.parseColor(AdLayoutIds.chipTextColor(context))))

                // On every check change, passes the checked or the unchecked pair of color lists
                // to this chip's chipDrawable.
                newChip.setOnCheckedChangeListener { _, isChecked ->

                    val chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#040404"))
                    if (isChecked.not()) {
                        val chipStrokeColor = ColorStateList.valueOf(Color.parseColor("#564940"))
                        chipDrawable.H1(chipBackgroundColor)
                        chipDrawable.Z1(chipStrokeColor)
                    } else {
                        val chipBackgroundColor =
                            ColorStateList.valueOf(Color.parseColor("#240E0E"))
                        val chipStrokeColor = ColorStateList.valueOf(Color.parseColor("#ED1C24"))

                        chipDrawable.H1(chipBackgroundColor)
                        chipDrawable.Z1(chipStrokeColor)

                    }
                }

                // Same pair as the unchecked branch, so a new chip starts with the unchecked look.
                val chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#040404"))

                val chipStrokeColor = ColorStateList.valueOf(Color.parseColor("#564940"))

                chipDrawable.H1(chipBackgroundColor)
                chipDrawable.Z1(chipStrokeColor)
                chipDrawable.i0(2.0f)
                chipDrawable.G1(false)

                this.chips.add(text)
                addView(newChip)
                // Set after the listener and after addView, so checking selectedChip runs the
                // listener and applies the checked pair.
                newChip.isChecked = text == selectedChip

            }

        }
    }

    private fun onCollapseClick(view: View) {
        maxRow = defaultMaxRow
        // A copy is passed because populateChips clears the field before it iterates its argument;
        // passing the field itself would leave the group empty. The empty selection clears any
        // checked chip.
        populateChips(chips.toMutableList(), "")
    }

    /**
     * Places the chips in rows. Unless the group is single line, a chip moves to the next row when
     * it doesn't fit or, with moreAtStart set, when the chip before it shows the hide text.
     * Chips in rows beyond the maximum row count are hidden, and when the maximum row is left
     * the chip before the current one becomes the expand chip. Each chip is tagged with its
     * row index, or -1 when it is gone.
     */
    override fun onLayout(sizeChanged: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // An empty group has no rows and nothing to place.
        if (childCount == 0) {
            row = 0
            return
        }
        row = 1
        val isRtl: Boolean = ViewCompat.A(this) == View.LAYOUT_DIRECTION_RTL
        // Start and end padding swap in right-to-left so that all positions below can be measured
        // from the start edge.
        val paddingStart: Int = if (isRtl) {
            paddingRight
        } else {
            paddingLeft
        }
        val paddingEnd: Int = if (isRtl) {
            paddingLeft
        } else {
            paddingRight
        }
        var vertPos = paddingTop
        // Farthest x a chip may reach, e.g. left 0, right 1000 and end padding 24 give 976.
        val horzExtentLimit = right - left - paddingEnd
        val count = childCount
        var lastVertPos = vertPos
        var horzPos = paddingStart
        for (i in 0 until count) {
            if (getChildAt(i) == null) continue
            // Every non-null child must be a Chip, or the cast throws.
            val child: Chip = getChildAt(i) as Chip
            // Chips hidden by an earlier pass are also GONE here, so they take no space and stay
            // tagged -1 until populateChips rebuilds the views.
            if (child.visibility == View.GONE) {
                child.setTag(Ids.chipRow, -1)
                continue
            }
            val lp = child.layoutParams
            var leftMargin = 0
            var rightMargin = 0
            if (lp is ViewGroup.MarginLayoutParams) {
                leftMargin = MarginLayoutParamsCompat.b(lp)
                rightMargin = MarginLayoutParamsCompat.a(lp)
            }
            // E.g. horzPos 900, margin 8 and width 100 give 1008 > 976, so the chip wraps.
            val newLine: Boolean = horzPos + leftMargin + child.measuredWidth > horzExtentLimit

            // At i = 0, getChildAt(-1) returns null, so the first chip never has a previous chip;
            // without moreAtStart this is always null.
            val previousChip = if (getChildAt(i - 1) != null &&
                getChildAt(i - 1) is Chip
                && moreAtStart
            ) {
                getChildAt(i - 1) as Chip
            } else {
                null
            }
            // A true c() keeps every chip on the current row; otherwise an overflowing chip, or
            // one after a chip showing hideText, starts a new row.
            val isCanBeCounted = c() || !(newLine || previousChip?.text == hideText)
            if (isCanBeCounted.not()) {
                vertPos = lastVertPos + verticalSpacing
                // Only the wrap that leaves row maxRow makes an expand chip, and only when the
                // previous chip's index is at least 1. E.g. with maxRow 2, if chip 7 wraps off row
                // 2, then chip 6 becomes the expand chip, and chip 7 and later chips get row 3 and
                // are hidden.
                if (row == maxRow && i - 1 > 0) {
                    if (showText.isNotEmpty()) {
                        val moreChip = getChildAt(i - 1) as Chip

                        moreChip.text = resources.getString(Strings.expandChips)
                        moreChip.isSelected = false
                        moreChip.isCheckable = false
                        moreChip.isChipIconVisible = true
                        moreChip.setTextAppearance(context, TextStyle.actionChip)

                        val widthInDp = 16
                        val widthInPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, widthInDp.toFloat(), resources.displayMetrics
                        ).toInt()
                        moreChip.setPadding(widthInPx, 6, widthInPx, 8)
                        moreChip.gravity = Gravity.CENTER

                        val textColor = Color.parseColor(ThemeColors.accentHex(context))
                        val chipBackgroundColor =
                            ColorStateList.valueOf(Color.parseColor("#040404"))
                        val chipStrokeColor = ColorStateList.valueOf(textColor)

                        val chipDrawable = moreChip.chipDrawable as ChipDrawable
                        chipDrawable.H1(chipBackgroundColor)
                        chipDrawable.Z1(chipStrokeColor)
                        chipDrawable.i0(2.0f)

                        moreChip.setTextColor(textColor)

                        val chipCloseIcon = ContextCompat.e(context, Drawables.expandIcon)
                        moreChip.closeIcon = chipCloseIcon
                        moreChip.closeIcon?.setTint(textColor)
                        moreChip.isCloseIconVisible = true
                        moreChip.closeIconTint = chipStrokeColor
                        moreChip.closeIconSize = 25f

                        // Captures i, the index of the first chip pushed past the limit, as
                        // parentIndex.
                        moreChip.setOnClickListener { addExpandChip(chipBackgroundColor, chipStrokeColor, textColor, i) }
                    }
                }
                row++
                horzPos = paddingStart
            }
            // Hidden chips are still positioned below; only visibility changes.
            child.visibility = if (row > maxRow) View.GONE else View.VISIBLE
            // Zero-based row index, e.g. 0 for chips on the first row.
            child.setTag(Ids.chipRow, row - 1)
            val childLeft = horzPos + leftMargin
            val childRight = childLeft + child.measuredWidth
            lastVertPos = vertPos + child.measuredHeight
            if (isRtl) {
                // Mirrors against the end limit, e.g. limit 976, horzPos 24, margin 0 and width
                // 100 give left 852 and right 952.
                child.layout(
                    horzExtentLimit - childRight,
                    vertPos,
                    horzExtentLimit - horzPos - leftMargin,
                    lastVertPos
                )
            } else {
                child.layout(childLeft, vertPos, childRight, lastVertPos)
            }
            // The next chip starts after this chip's width, both margins and the item spacing.
            horzPos += child.measuredWidth + leftMargin + rightMargin + horizontalSpacing
        }
    }

    /**
     * Lifting the limit and rebuilding restores the chip that had been turned into the expand chip
     * to its own label, and no row is hidden. The collapse chip reuses the expand chip's colors.
     * With moreAtStart it is inserted at parentIndex - 1, the index the expand chip had, because
     * the rebuilt chips keep the label order; otherwise it is appended.
     */
    private fun addExpandChip(backgroundColor: ColorStateList, strokeColor: ColorStateList, textColor: Int, parentIndex: Int) {
        maxRow = Int.MAX_VALUE
        populateChips(chips.toMutableList(), "")
        if (hideText.isNotEmpty()) {
            val myChip = Chip(context)
            myChip.text = resources.getString(Strings.collapseChips)
            myChip.isSelected = false
            myChip.isCheckable = false
            myChip.isChipIconVisible = true
            myChip.setTextAppearance(context, TextStyle.actionChip)


            val widthInDp = 16
            val widthInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, widthInDp.toFloat(), resources.displayMetrics
            ).toInt()

            myChip.setPadding(widthInPx, 6, widthInPx, 8)
            myChip.gravity = Gravity.CENTER
            val chipDrawable = myChip.chipDrawable as ChipDrawable

            chipDrawable.H1(backgroundColor)
            chipDrawable.Z1(strokeColor)
            chipDrawable.i0(2.0f)


            myChip.setTextColor(textColor)

            val chipCloseIcon = ContextCompat.e(context, Drawables.collapseIcon)
            myChip.closeIcon = chipCloseIcon
            myChip.closeIcon?.setTint(textColor)
            myChip.isCloseIconVisible = true
            myChip.closeIconTint = strokeColor
            myChip.closeIconSize = 25f
            myChip.setTextColor(textColor)
            myChip.setOnClickListener { onCollapseClick(it) }

            if (moreAtStart) {
                addView(myChip, parentIndex - 1)
            } else {
                addView(myChip)
            }
        }
    }
}
