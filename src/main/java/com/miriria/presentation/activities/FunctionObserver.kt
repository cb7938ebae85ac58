/*
 * Wraps a one-argument function as a LiveData Observer, calling that function with every changed
 * value.
 */
package com.miriria.presentation.activities

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
  public override fun onChanged(value: Any?) {
    function(value)
  }

  public override fun getFunctionDelegate(): Function<*> = function

  /**
   * Two wrappers are equal when they hold the same function, and hashCode matches, so removing an
   * observer with a new wrapper around that function still finds the registered one.
   */
  public override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter
      && getFunctionDelegate() == other.getFunctionDelegate()

  public override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
