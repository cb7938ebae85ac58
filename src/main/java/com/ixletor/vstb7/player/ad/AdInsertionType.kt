package com.ixletor.vstb7.player.ad

/** The player's name for the platform's ad insertion type (CSAI or SSAI). */
typealias AdInsertionType = com.ixletor.vstb7.platform.model.AdInsertionType
