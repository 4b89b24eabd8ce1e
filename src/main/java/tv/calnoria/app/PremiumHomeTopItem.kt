/*
 * Renders the most-watched channels as a home-list shelf, passing the items to Shelf unchanged
 * with false as the final flag, matching the recent shelf.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PremiumHomeTopItem(
    private val top: List<StreamItem>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    /** Invokes the composable represented by this object. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Shelf("Chaînes que vous regardez le plus", top, onPlay, dc, false)
    }
}
