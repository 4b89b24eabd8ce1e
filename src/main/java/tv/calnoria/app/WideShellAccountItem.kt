/*
 * List row with the change-account menu entry, with onChange as its action.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WideShellAccountItem(private val onChange: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        FocusMenuItem("Changer de compte", false, onChange)
    }
}
