/*
 * Reusable callback that asks the grid's FocusRequester for focus when invoked.
 */
package tv.calnoria.app

import androidx.compose.ui.focus.FocusRequester

internal class RequestGridFocus(
    private val gridFocus: FocusRequester
) : () -> Unit {
    override fun invoke() {
        gridFocus.requestFocus()
    }
}
