/*
 * Captures five values and, when invoked on a LazyListScope, forwards them to replayChannelRows
 * with the scope appended last.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.lazy.LazyListScope

class ReplayChannelRows(
    private val store: ProfileStore,
    private val items: List<StreamItem>,
    private val selected: MutableState<StreamItem?>,
    private val focusRequester: FocusRequester,
    private val key: String
) : (LazyListScope) -> Unit {
    /**
     * The same selected state and focusRequester are passed on every invocation.
     */
    override fun invoke(scope: LazyListScope) = replayChannelRows(store, items, selected, focusRequester, key, scope)
}
