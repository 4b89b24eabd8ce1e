/*
 * Shows upcoming sports events as a shelf in the home list, unwrapping each SportEvent into its
 * StreamItem so Shelf and the play callback get plain stream items. The final flag passed is true,
 * unlike the recent and top shelves.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PremiumHomeNextSportsItem(
    private val nextSports: List<SportEvent>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    /** Invokes the composable represented by this object. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Shelf(
            "Prochains matchs • Sports Daily",
            nextSports.map { it.item },
            onPlay,
            dc,
            true
        )
    }
}
