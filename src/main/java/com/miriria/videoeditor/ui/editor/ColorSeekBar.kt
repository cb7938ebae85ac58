/*
 * Renders a horizontal color picker: a rounded track filled with a gradient of color stops, and a
 * two-circle thumb whose inner fill is the color at its position. Styled attributes are read once
 * at construction to set the stops, the track and the thumb border, and the thumb radii and fixed
 * view height are derived from them. onDraw clamps the thumb and stores the blended color in
 * thumbPaint, which touch moves report to the listener.
 */
package com.miriria.videoeditor.ui.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import lr.StyleableAttrs

class ColorSeekBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var viewHeight = 60
    private var trackHeight = 20
    /**
     * Default gradient stops, replaced when the colors attribute names an array; the interpolation
     * in onDraw needs at least two.
     */
    private var gradientColors = intArrayOf(
        Color.parseColor("#FF000C"),
        Color.parseColor("#FF00F8"),
        Color.parseColor("#8F00FF"),
        Color.parseColor("#4200FF"),
        Color.parseColor("#0043FF"),
        Color.parseColor("#00B8FF"),
        Color.parseColor("#00FFD4"),
        Color.parseColor("#00FF81"),
        Color.parseColor("#00FF1C"),
        Color.parseColor("#8EFF00"),
        Color.parseColor("#DBFF00"),
        Color.parseColor("#FFFA00"),
        Color.parseColor("#FF7700"),
        Color.parseColor("#FF2200")
    )

    private val trackRect = RectF()

    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var thumbOuterRadius = 20f
    private var thumbInnerRadius = 16f
    private var thumbY = 30f
    /**
     * Starts left of trackStartX, so the first onDraw clamps it to 30 and the thumb shows the
     * first stop.
     */
    private var thumbX = 24f

    private var trackCornerRadius = 8f
    private val trackStartX = 30f
    private val trackEndPadding = 30f

    private var normalInnerRadius = 16f
    private var normalOuterRadius = 20f

    interface OnColorChangeListener {
        fun onColorChanged(color: Int)
    }

    private var colorChangeListener: OnColorChangeListener? = null
    private var colorChangePending = false

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorSeekBar)

        val colorsResId = typedArray.getResourceId(StyleableAttrs.ColorSeekBar_colors, 0)
        if (colorsResId != 0) {
            gradientColors = loadColors(colorsResId)
        }

        trackCornerRadius = typedArray.getDimension(StyleableAttrs.ColorSeekBar_cornerRadius, 5f)
        trackHeight = typedArray.getDimension(StyleableAttrs.ColorSeekBar_barHeight, 24f).toInt()
        val thumbOuterStroke = typedArray.getDimension(StyleableAttrs.ColorSeekBar_thumbBorder, 6f)
        val thumbOuterColor = typedArray.getColor(StyleableAttrs.ColorSeekBar_thumbBorderColor, Color.WHITE)

        typedArray.recycle()

        // Initialize paints
        gradientPaint.apply { isAntiAlias = true }
        outerPaint.apply {
            isAntiAlias = true
            color = thumbOuterColor
        }
        thumbPaint.apply { isAntiAlias = true }

        // Thumb radius follows the track height, with a minimum of 16
        val calculatedRadius = (trackHeight / 2).toFloat()
        thumbInnerRadius = if (calculatedRadius < 16f) 16f else calculatedRadius
        thumbOuterRadius = thumbInnerRadius + thumbOuterStroke
        // Three outer radii equal the thumb's diameter at its 1.5× pressed size, so the enlarged
        // thumb still fits.
        viewHeight = (thumbOuterRadius * 3).toInt()
        thumbY = (viewHeight / 2).toFloat()

        // Resting radii restored when the touch ends
        normalInnerRadius = thumbInnerRadius
        normalOuterRadius = thumbOuterRadius
    }

    private fun getColor(): Int = thumbPaint.color

    fun loadColors(resId: Int): IntArray {
        // In layout-editor preview the array is read as color strings and parsed; at runtime it is
        // read as a typed array of colors.
        return if (isInEditMode) {
            context.resources.getStringArray(resId).mapToIntArray { Color.parseColor(it) }
        } else {
            val typedArray = context.resources.obtainTypedArray(resId)
            val colors = IntArray(typedArray.length()) { index ->
                typedArray.getColor(index, Color.BLACK)
            }
            typedArray.recycle()
            colors
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader spans the track, from trackStartX to w minus trackEndPadding, and is rebuilt on
        // each size change.
        val gradient = LinearGradient(
            trackStartX, 0f, w - trackEndPadding, 0f,
            gradientColors, null, Shader.TileMode.CLAMP
        )
        gradientPaint.shader = gradient
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Calculate track rectangle
        val startX = trackStartX
        val endX = width - trackEndPadding
        val centerY = viewHeight / 2
        val halfTrackHeight = trackHeight / 2

        trackRect.set(
            startX,
            (centerY - halfTrackHeight).toFloat(),
            endX,
            (centerY + halfTrackHeight).toFloat()
        )
        canvas.drawRoundRect(trackRect, trackCornerRadius, trackCornerRadius, gradientPaint)

        // Constrain thumbX within track bounds
        if (thumbX < startX) {
            thumbX = startX
        } else if (thumbX > endX) {
            thumbX = endX
        }

        // Calculate color based on thumb position
        val trackWidth = width - (trackStartX + trackEndPadding)
        // Maps the clamped thumb to 0..1 across the track: on a 360 px view the track is 300 px
        // wide, so thumbX 180 gives 0.5.
        val relativePosition = (thumbX - trackStartX) / trackWidth

        thumbPaint.color = if (relativePosition <= 0.0) {
            gradientColors[0]
        } else if (relativePosition >= 1.0f) {
            gradientColors[gradientColors.size - 1]
        } else {
            // With the 14 default stops, position 0.5 scales to 6.5: index 6, and stops 6 and 7
            // are mixed half and half.
            val scaledPosition = relativePosition * (gradientColors.size - 1)
            val index = scaledPosition.toInt()
            val localOffset = scaledPosition - index

            val color1 = gradientColors[index]
            // Since relativePosition is below 1 here, index is at most size minus 2, so index + 1
            // stays in range.
            val color2 = gradientColors[index + 1]

            // Each channel is blended linearly and rounded; Color.rgb makes the result fully
            // opaque, dropping any alpha in the stops.
            Color.rgb(
                Color.red(color1) + Math.round((Color.red(color2) - Color.red(color1)) * localOffset),
                Color.green(color1) + Math.round((Color.green(color2) - Color.green(color1)) * localOffset),
                Color.blue(color1) + Math.round((Color.blue(color2) - Color.blue(color1)) * localOffset)
            )
        }

        if (colorChangePending) {
            colorChangePending = false
            colorChangeListener?.onColorChanged(getColor())
        }

        // Draw thumb
        canvas.drawCircle(thumbX, thumbY, thumbOuterRadius, outerPaint)
        canvas.drawCircle(thumbX, thumbY, thumbInnerRadius, thumbPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, viewHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Early return for null events
        if (event == null) return true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Enlarge the thumb while pressed
                thumbOuterRadius = (normalOuterRadius * 1.5).toFloat()
                thumbInnerRadius = (normalInnerRadius * 1.5).toFloat()
            }

            MotionEvent.ACTION_MOVE -> {
                // Stops ancestors from intercepting the rest of the drag.
                parent.requestDisallowInterceptTouchEvent(true)
                thumbX = event.x
                // The listener is told in the next onDraw, once the color for this x is computed.
                colorChangePending = true
                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Restore to original size on touch up or cancel
                thumbOuterRadius = normalOuterRadius
                thumbInnerRadius = normalInnerRadius
                invalidate()
            }
        }
        // Returning true for every event, including DOWN, keeps the gesture's later events coming
        // to this view.
        return true
    }

    fun setOnColorChangeListener(listener: OnColorChangeListener?) {
        this.colorChangeListener = listener
    }

    fun setColor(colorCode: Int) {
        // Only forwards colorCode to the listener; thumbX is not moved, so the thumb's own color
        // stays as it was.
        colorChangeListener?.onColorChanged(colorCode)
        invalidate()
    }

    fun resetColor() {
        colorChangeListener?.onColorChanged(Color.WHITE)
        invalidate()
    }

    private fun <T, R> Array<T>.mapToIntArray(transform: (T) -> R): IntArray where R : Number {
        // Applies transform to each element and narrows each number to an Int, keeping order and
        // size.
        return IntArray(size) { index -> transform(this[index]).toInt() }
    }
}
