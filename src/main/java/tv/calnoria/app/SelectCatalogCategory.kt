/*
 * Callback that selects a category by writing its category_id into the shared category state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState

internal class SelectCatalogCategory(
    private val category: Category,
    private val cat: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        cat.value = category.category_id
    }
}
