/*
 * Draws the shelf entry at an index as a ContentCard, passing on the shared callback, device class
 * and sports flag.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ShelfItemContent(
    private val items: List<StreamItem>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
    private val sports: Boolean,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws.
        val item = items[index]
        ContentCard(item, onPlay, dc, sports)
    }
}
