package com.ixletor.vstb7.player.text

/**
 * Customize the Closed Caption settings
 */
interface CaptionSettingsSelector {
    /**
     * Sets the [CaptionStyle] closed caption text in the player

     * @param captionStyle the desired [CaptionStyle]
     */
    fun setStyle(captionStyle: CaptionStyle) {}

    /**
     * Sets the default caption style to user defined system level accessibility caption preferences
     */
    fun setUserDefaultStyle() {}

    /**
     * Sets a fixed embedded caption text size.
     *
     * Embedded caption will have the given [size] with the given [unit].
     * @param unit the unit in which text size is given
     * @param size the desired text size in the given [unit]
     */
    fun setFixedTextSize(unit: Int, size: Float) {}

    /**
     * Translates embedded captions by the given bottom margin position.
     * @param subtitleBottomMarginPosition the desired position of the subtitle being displayed
     */
    fun setSubtitleBottomMarginPosition(subtitleBottomMarginPosition: Int) {}

    /**
     * Sets a text size as fractional of determined bounding box of subtitle view;
     * Embedded caption will have the proportion of the bounding box height.
     * @param fractionOfHeight the text size as fractional of determined bounding box of subtitle view
     * @param ignorePadding default value is false; whether top and bottom padding are ignored in height calculations.
     */
    fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean = false) {}

    /**
     * Sets the caption text size as defined in the users closed caption accessibility settings
     */
    fun setUserDefaultTextSize() {}
}
