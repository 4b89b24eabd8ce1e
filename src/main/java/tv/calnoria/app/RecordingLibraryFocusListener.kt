package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Fits a (FocusState) -> Unit callback; each event overwrites focus, so readers recompose on
 * change.
 */
internal class RecordingLibraryFocusListener(
    private val focus: MutableState<Boolean>,
) : (FocusState) -> Unit {
    /** Stores whether the row currently has focus. */
    override fun invoke(state: FocusState) {
        focus.value = state.isFocused
    }
}
