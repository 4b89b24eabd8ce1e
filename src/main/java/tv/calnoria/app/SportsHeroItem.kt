/*
 * List row that hands one sport event, the play callback and the device class to HeroSport.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SportsHeroItem(
    private val event: SportEvent,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HeroSport(event, onPlay, dc)
    }
}
