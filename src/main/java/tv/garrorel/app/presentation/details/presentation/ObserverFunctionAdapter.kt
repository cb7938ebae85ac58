/*
 * Adapts a one-argument function into a LiveData Observer and forwards each changed value to it.
 */
package tv.garrorel.app.presentation.details.presentation

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionAdapter(private val function: Function1<Any?,Unit>): Observer<Any?>, FunctionAdapter {
    /**
     * Equality and hash code follow the wrapped function, so two adapters around the same function
     * compare equal.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return functionDelegate == other.functionDelegate
        else
            return false
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function
    override fun hashCode(): kotlin.Int {
        return functionDelegate.hashCode()
    }
    override fun onChanged(args: Any?) {
        function(args)
    }
}
