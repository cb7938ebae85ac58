package com.ixletor.vstb7.shorts.model

/**
 * Theme of the microdrama view.
 */
class Theme
