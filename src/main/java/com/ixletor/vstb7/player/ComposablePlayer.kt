package com.ixletor.vstb7.player

/**
 * Interface that allows a player to be composed of other players. Implementers of this interface
 * must implement [addPreLoadStep], [addStateChangeStep] and [addHeartBeatStep] to define their
 * own respective steps.
 *
 * Each step is a suspending function that takes in a [Player].
 *
 */
interface ComposablePlayer : Player {

    /**
     * Adds a step to be run on every heart beat.
     */
    fun addHeartBeatStep(step: suspend (Player) -> Unit)

    /**
     * Adds a step to be run before loading.
     */
    fun addPreLoadStep(step: suspend (Player) -> Unit)

    /**
     * Adds a step to be run on state changes.
     */
    fun addStateChangeStep(step: suspend (Player) -> Unit)

    /**
     * Used by the player factory method to retrieve the composed [Player] that was built and return
     * it as a [Player]
     */
    val composedPlayer: Player

}
