package com.ixletor.vstb7.shorts.model

/**
 * UI switches of the microdrama view.
 */
class UiFlags
