package com.ixletor.vstb7.util

import kotlin.reflect.KClass

/**
 * The result of a transition handler: the region moves to [target] after [action] has run.
 */
class TransitionInfo<out S>(val target: S, val action: (() -> Unit)? = null)

/**
 * A state of a [StateMachine]: a region's own [value], or, at the top, the state of each region by
 * the parent state that names it ([valueMap]). Equal states compare equal.
 */
data class State<out S>(val value: S? = null, val valueMap: Map<Any, State<*>> = emptyMap()) {

    /** The region values that are active, outermost first. */
    fun activeValues(): List<Any> = listOfNotNull<Any>(value) + valueMap.values.flatMap { it.activeValues() }

    companion object {
        /** No state yet: a transition from it gives every region its initial value. */
        @JvmField
        val STATE_EMPTY: State<Nothing> = State()
    }
}

/**
 * Parallel regions (sub-machines), each named by one of the parent states [S]. An event goes to
 * every region whose event class it belongs to; the region's handler maps its current value and the
 * event to a [TransitionInfo], or to null to stay and do nothing.
 */
class StateMachine<C, S : Any, E : Any> private constructor(
    private val context: C,
    private val regions: List<Region<C, *, *>>
) {

    fun transition(state: State<*>, event: Any): State<*> =
        State<S>(valueMap = regions.associate { it.parent to it.transition(context, state.valueMap[it.parent], event) })

    class Builder<C, S : Any, E : Any> internal constructor() {
        internal val regions = mutableListOf<Region<C, *, *>>()

        fun <RS : Any, RE : Any> subMachine(
            values: Array<RS>,
            sClass: KClass<RS>,
            eClass: KClass<RE>,
            parent: S,
            block: Region<C, RS, RE>.() -> Unit
        ) {
            regions += Region<C, RS, RE>(sClass, eClass, parent).apply(block)
        }
    }

    class Region<C, RS : Any, RE : Any> internal constructor(
        private val sClass: KClass<RS>,
        private val eClass: KClass<RE>,
        internal val parent: Any
    ) {
        private var initial: RS? = null
        private var handler: ((C, RS, RE) -> TransitionInfo<RS>?)? = null

        fun initial(state: RS) {
            initial = state
        }

        fun transitionHandler(handler: (C, RS, RE) -> TransitionInfo<RS>?) {
            this.handler = handler
        }

        internal fun transition(context: C, current: State<*>?, event: Any): State<RS> {
            val value = sClass.java.cast(current?.value ?: initial)
            if (!eClass.java.isInstance(event)) return State(value)
            val info = handler?.invoke(context, value, eClass.java.cast(event)) ?: return State(value)
            info.action?.invoke()
            return State(info.target)
        }
    }

    companion object {
        fun <C, S : Any, E : Any> create(
            context: C,
            sClass: KClass<S>,
            eClass: KClass<E>,
            states: Array<S>,
            block: Builder<C, S, E>.() -> Unit
        ): StateMachine<C, S, E> = StateMachine(context, Builder<C, S, E>().apply(block).regions)
    }
}
