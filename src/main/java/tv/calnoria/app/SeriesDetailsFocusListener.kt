/*
 * Builds a focus callback that copies the element's focused flag into the given state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal fun SeriesDetailsFocusListener(focused: MutableState<Boolean>): (FocusState) -> Unit =
    { focused.value = it.isFocused }
