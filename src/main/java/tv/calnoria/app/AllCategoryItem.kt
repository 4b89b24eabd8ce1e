/*
 * Shows the « Tout » entry of the left rail, marked selected while cat is null, and on click
 * clears the category filter and resets the rail to the start of the channel pane.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Rail gauche — item « Tout ». */
@Suppress("FunctionName")
internal class AllCategoryItem(
    private val cat: MutableState<String?>,
    private val catIndex: MutableIntState,
    private val railIndex: MutableIntState,
    private val railPane: MutableState<String>,
) {
        @Composable
        operator fun LazyItemScope.invoke() {
            VerticalCategory("Tout", cat.value == null, {
                // Slot 0 of catIndex is « Tout », the same numbering as CategoryPick and
                // PlayerKeyHandler. railIndex goes back to 0 because the channel list is now
                // unfiltered.
                cat.value = null; catIndex.intValue = 0; railIndex.intValue = 0; railPane.value = "channels"
            }, null)
        }
}
