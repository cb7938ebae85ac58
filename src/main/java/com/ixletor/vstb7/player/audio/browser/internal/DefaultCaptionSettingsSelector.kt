package com.ixletor.vstb7.player.audio.browser.internal

import com.ixletor.vstb7.player.text.CaptionSettingsSelector

/** The caption settings of audio playback, which shows no captions: every setting is left unapplied. */
internal class DefaultCaptionSettingsSelector : CaptionSettingsSelector
