/*
 * Callback that stores its channel in the shared chosen-channel state when invoked.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState

internal class SelectCatchupItem(
    private val ch: StreamItem,
    private val chosen: MutableState<StreamItem?>
) : () -> Unit {
    override fun invoke() {
        chosen.value = ch
    }
}
