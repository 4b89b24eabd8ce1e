/*
 * Renders the recently watched items as a home-list shelf and hands each tap to onPlay. It passes
 * false as Shelf's final flag, as the top-channels shelf also does.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PremiumHomeRecentItem(
    private val recent: List<StreamItem>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    /** Invokes the composable represented by this object. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Shelf("Reprendre • Regardés récemment", recent, onPlay, dc, false)
    }
}
