/*
 * Lists the network stack choices passed to CorePlayer; MediaPlaylistPlayerBuilder defaults to
 * BUILT_IN.
 */
package com.ixletor.vstb7.player

enum class NetworkStack {
    BUILT_IN, CRONET_GPS, OK_HTTP
}
