/*
 * Click handler for a category in the left rail: sets the filter to that category and opens the
 * channel pane at its first entry.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Rail gauche — clic sur une catégorie (indice `index` : 0 = « Tout », donc catégorie = index + 1). */
internal class CategoryPick(
    private val category: Category,
    private val index: Int,
    private val cat: MutableState<String?>,
    private val catIndex: MutableIntState,
    private val railIndex: MutableIntState,
    private val railPane: MutableState<String>,
) : () -> Unit {
        override operator fun invoke() {
            // The +1 skips slot 0, which is « Tout ». Example: the first category (index 0) gets
            // catIndex 1, and PlayerKeyHandler reads it back as cats[1 - 1].
            cat.value = category.category_id; catIndex.intValue = index + 1
            railIndex.intValue = 0; railPane.value = "channels"
        }
}
