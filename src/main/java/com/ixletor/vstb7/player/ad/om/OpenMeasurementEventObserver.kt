package com.ixletor.vstb7.player.ad.om

/**
 * Observer a player hands Open Measurement events to; a player holds it in
 * `AdComposedPlayer.omEventObserver`.
 */
interface OpenMeasurementEventObserver
