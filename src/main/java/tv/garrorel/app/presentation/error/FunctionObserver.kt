package tv.garrorel.app.presentation.error

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer wrapping a function; two adapters are equal when they wrap the same function
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Any observer that also wraps a function compares equal when both delegates match, so
     * removeObserver finds it.
     */
    override fun equals(other: Any?) = if (other is Observer<*> && other is FunctionAdapter) {
        functionDelegate == other.functionDelegate
    } else false


    /**
     * Hashing the delegate keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
    override fun onChanged(value: Any?) = function(value)
}
