/*
 * Renders the "Ajoutés récemment" entry, selected while the shared category state holds the
 * sentinel "__recent__". Clicking it stores that sentinel in place of a category_id, and its other
 * callback focuses the grid.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

// "Ajoutés récemment" — sentinel "__recent__"
internal class CatalogRecentItem(
    private val cat: MutableState<String?>,
    private val gridFocus: FocusRequester
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        VerticalCategory(
            "\u2728 Ajoutés récemment",
            cat.value == "__recent__",
            remember { { cat.value = "__recent__" } },
            remember { { gridFocus.requestFocus() } }
        )
    }
}
