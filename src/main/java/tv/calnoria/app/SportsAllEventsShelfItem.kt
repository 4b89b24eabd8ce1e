/*
 * List row showing one shelf built from the stream item of each given sport event, in the same
 * order.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SportsAllEventsShelfItem(
    private val ev: List<SportEvent>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Shelf("Tous les événements à venir", ev.map { it.item }, onPlay, dc, true)
    }
}
