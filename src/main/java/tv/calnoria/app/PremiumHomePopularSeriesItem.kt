/*
 * Renders the popular series as one shelf row of the home lazy list, passing the items and the
 * play callback to the four-argument form of Shelf with no final flag.
 */
package tv.calnoria.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PremiumHomePopularSeriesItem(
    private val popularSeries: List<StreamItem>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    /** Invokes the composable represented by this object. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Shelf("Séries populaires • EXCLUSIF (FR)", popularSeries, onPlay, dc)
    }
}
