package com.ixletor.vstb7.util

import kotlin.reflect.KClass

/**
 * The result of a transition rule: the [target] state of the region and an [action] run when the
 * transition is taken. `TransitionInfo(currentState) { … }` keeps the state and only runs the
 * action.
 */
class TransitionInfo<S>(val target: S, val action: (() -> Unit)? = null)

/**
 * A state of a [StateMachine]: its active values and, for the whole machine, the state of each
 * region ([valueMap], keyed by the region). States are values: two with the same regions in the
 * same sub-states are equal.
 */
class State<T> internal constructor(
    private val values: List<T>,
    val valueMap: Map<Any, State<*>> = emptyMap()
) {
    fun activeValues(): List<T> = values

    override fun equals(other: Any?): Boolean =
        other is State<*> && other.activeValues() == values && other.valueMap == valueMap

    override fun hashCode(): Int = 31 * values.hashCode() + valueMap.hashCode()

    override fun toString(): String =
        if (valueMap.isEmpty()) values.toString() else valueMap.toString()

    companion object {
        /** The state before the machine has started; any transition from it gives the initial state. */
        val STATE_EMPTY: State<*> = State<Any>(emptyList())
    }
}

/**
 * A machine of parallel regions (the values of [S]), each a sub-machine with its own states and
 * the event class it accepts. An event goes to every region that accepts it; a region's handler
 * returns the [TransitionInfo] for its current state, or null to ignore the event.
 */
class StateMachine<C, S : Any, E : Any> private constructor(
    private val context: C,
    private val regions: List<Region<C, *, *>>
) {

    internal class Region<C, SS : Any, EE : Any>(
        val key: Any,
        val eventClass: KClass<EE>,
        val initial: SS,
        val handler: (C, SS, EE) -> TransitionInfo<SS>?
    ) {
        @Suppress("UNCHECKED_CAST")
        fun next(context: C, current: Any, event: Any): TransitionInfo<SS>? =
            if (eventClass.isInstance(event)) handler(context, current as SS, event as EE) else null
    }

    class Builder<C, S : Any, E : Any> internal constructor() {
        internal val regions = mutableListOf<Region<C, *, *>>()

        fun <SS : Any, EE : Any> subMachine(
            values: Array<SS>,
            stateClass: KClass<SS>,
            eventClass: KClass<EE>,
            parent: S,
            block: SubMachineBuilder<C, SS, EE>.() -> Unit
        ) {
            val builder = SubMachineBuilder<C, SS, EE>().apply(block)
            val initial = requireNotNull(builder.initialState) { "No initial state for $parent" }
            require(initial in values) { "$initial is not a state of $parent" }
            regions += Region(parent, eventClass, initial, requireNotNull(builder.handler) { "No transition handler for $parent" })
        }
    }

    class SubMachineBuilder<C, SS : Any, EE : Any> internal constructor() {
        internal var initialState: SS? = null
        internal var handler: ((C, SS, EE) -> TransitionInfo<SS>?)? = null

        fun initial(state: SS) {
            initialState = state
        }

        fun transitionHandler(handler: (C, SS, EE) -> TransitionInfo<SS>?) {
            this.handler = handler
        }
    }

    /**
     * Returns the state that [event] leads to from [state], running the actions of the transitions
     * taken, region by region in the order they were declared. From [State.STATE_EMPTY] it returns
     * the initial state.
     */
    fun transition(state: State<*>, event: Any): State<*> {
        if (state == State.STATE_EMPTY) {
            return State(regions.map { it.key }, regions.associate { it.key to State(listOf(it.initial)) })
        }
        val regionStates = LinkedHashMap(state.valueMap)
        regions.forEach { region ->
            val current = regionStates[region.key]?.activeValues()?.firstOrNull() ?: region.initial
            region.next(context, current, event)?.let { info ->
                info.action?.invoke()
                regionStates[region.key] = State(listOf(info.target))
            }
        }
        return State(regions.map { it.key }, regionStates)
    }

    companion object {
        fun <C, S : Any, E : Any> create(
            context: C,
            stateClass: KClass<S>,
            eventClass: KClass<E>,
            states: Array<S>,
            block: Builder<C, S, E>.() -> Unit
        ): StateMachine<C, S, E> {
            val builder = Builder<C, S, E>().apply(block)
            require(builder.regions.all { it.key in states }) { "A region is not one of ${states.toList()}" }
            return StateMachine(context, builder.regions)
        }
    }
}
