/*
 * Draws one category entry of a lazy list by reading the category at the given index and passing
 * its name and a selected flag to VerticalCategory. The flag is true when the shared cat state
 * equals that category's id. A CategoryPick is built from the category, its index and the shared
 * cat, catIndex, railIndex and railPane states.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CategoryItemContent(
    private val items: List<Category>,
    private val cat: MutableState<String?>,
    private val catIndex: MutableIntState,
    private val railIndex: MutableIntState,
    private val railPane: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        VerticalCategory(item.category_name, cat.value == item.category_id,
            CategoryPick(
                category = item,
                index = index,
                cat = cat,
                catIndex = catIndex,
                railIndex = railIndex,
                railPane = railPane
            ),
            null)
    }
}
