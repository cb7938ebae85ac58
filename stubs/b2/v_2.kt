// Stand-in for b2.v_2, a minified Compose wrapper of outside code (the RN microdrama view wraps its content
// in it): composes the content as it is.
package b2

import androidx.compose.runtime.Composable

object v_2 {
    @Composable
    fun a(content: @Composable () -> Unit) = content()
}
