/*
 * Builds a state machine with one sub-machine per region, feeds it events, and checks each
 * region's active state and the actions that were run. A region's handler returns a TransitionInfo
 * naming the next state plus an optional action on the shared list, or null to leave that region
 * unchanged.
 */
package com.ixletor.vstb7.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The regions-by-parent machine in the shape the player builds it (PlayerStateMachine). */
class StateMachineTest {
    private enum class Region { PLAYBACK, BUFFERING }
    private enum class Playback { IDLE, LOADING }
    private enum class Buffering { INACTIVE, ACTIVE }
    /**
     * Raw extends Event, so BufferingStart reaches both regions, while Load and Seek reach only
     * the playback region.
     */
    private sealed class Event { object Load : Event(); object Seek : Event(); sealed class Raw : Event() { object BufferingStart : Raw() } }

    @Test
    fun eachRegionStartsInitialAndTakesOnlyItsEventClass() {
        val actions = mutableListOf<String>()
        // The actions list is the context handed to every handler, and it collects what the
        // actions log.
        val machine = StateMachine.create(actions, Region::class, Event::class, Region.values()) {
            subMachine(Playback.values(), Playback::class, Event::class, Region.PLAYBACK) {
                initial(Playback.IDLE)
                // The playback handler sees every Event; any event other than Load or Seek returns
                // null and leaves this region's state as it is.
                transitionHandler { log: MutableList<String>, state: Playback, event: Event ->
                    when (event) {
                        Event.Load -> TransitionInfo(Playback.LOADING) { log += "load" }
                        Event.Seek -> TransitionInfo(state) { log += "seek" }
                        else -> null
                    }
                }
            }
            // The buffering region is registered for Event.Raw only, so Load and Seek never reach
            // its handler.
            subMachine(Buffering.values(), Buffering::class, Event.Raw::class, Region.BUFFERING) {
                initial(Buffering.INACTIVE)
                transitionHandler { _: MutableList<String>, _: Buffering, _: Event.Raw -> TransitionInfo(Buffering.ACTIVE) }
            }
        }

        // A String event matches neither region's event class, so this transition only yields each
        // region's initial state.
        val initial = machine.transition(State.STATE_EMPTY, "")
        assertEquals(listOf(Playback.IDLE, Buffering.INACTIVE), initial.activeValues())
        val loading = machine.transition(initial, Event.Load)
        assertEquals(listOf(Playback.LOADING, Buffering.INACTIVE), loading.activeValues())
        // Seek keeps the state equal to before, but its action still runs and logs "seek".
        assertEquals(loading, machine.transition(loading, Event.Seek))
        // BufferingStart moves only the buffering region; the playback handler returns null for
        // it.
        assertEquals(listOf(Playback.LOADING, Buffering.ACTIVE), machine.transition(loading, Event.Raw.BufferingStart).activeValues())
        // Only the two playback actions are logged; the initial transition and the buffering
        // transition add nothing.
        assertEquals(listOf("load", "seek"), actions)
    }
}
