package tv.calnoria.app

import androidx.compose.runtime.MutableState

/**
 * Click handler that writes this category's id into the shared selection.
 */
internal class SelectCatalogCategory(
    private val category: Category,
    private val catDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        catDelegate.value = category.category_id
    }
}
