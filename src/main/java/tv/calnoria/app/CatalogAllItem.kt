/*
 * Renders the "Tout le contenu" entry of the category list. It shows as selected while the shared
 * category state is null, and clicking it clears that state. Its other callback focuses the grid.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

// "Tout le contenu" — null category
internal class CatalogAllItem(
    private val cat: MutableState<String?>,
    private val gridFocus: FocusRequester
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        VerticalCategory(
            "Tout le contenu",
            cat.value == null,
            remember { { cat.value = null } },
            remember { { gridFocus.requestFocus() } }
        )
    }
}
