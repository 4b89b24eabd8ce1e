/*
 * Shows the current error message from the shared state as padded red text, and updates whenever
 * that state's value changes.
 */
package tv.calnoria.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SeriesDetailsError(error: MutableState<String>) {
    Text(error.value, Modifier.padding(20.dp), color = Red)
}
