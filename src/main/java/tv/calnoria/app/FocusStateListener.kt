/*
 * Focus callback that copies whether the element is focused into a shared Compose state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocusStateListener(private val focused: MutableState<Boolean>) : (FocusState) -> Unit {
    override operator fun invoke(state: FocusState) {
        focused.value = state.isFocused
    }
}
