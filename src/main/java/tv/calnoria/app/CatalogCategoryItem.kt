/*
 * Renders the fetched category at a given index. It is selected when the shared category state
 * holds its category_id, and its callbacks set that id and focus the grid.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

internal class CatalogCategoryItem(
    private val items: List<Category>,
    private val title: String,
    private val cat: MutableState<String?>,
    private val gridFocus: FocusRequester
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val category = items[index]
        // Live TV bouquets get their country flag in front of the name
        var prefix = ""
        // Only a title equal to "Direct TV", ignoring case, gets a flag. An empty flag leaves the
        // label as the bare name.
        if (title.equals("Direct TV", ignoreCase = true)) {
            val flag = bouquetCountryFlag(category.category_name)
            if (flag.isNotEmpty()) {
                prefix = "$flag  "
            }
        }
        val label = prefix + category.category_name
        VerticalCategory(
            label,
            cat.value == category.category_id,
            remember(category) { SelectCatalogCategory(category, cat) },
            remember { RequestGridFocus(gridFocus) }
        )
    }
}
