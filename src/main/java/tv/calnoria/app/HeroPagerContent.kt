/*
 * Renders one hero pager page by matching the HomeHero variant at the given index to its hero
 * composable. Each one gets the shared play callback and device class.
 */
package tv.calnoria.app

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

internal class HeroPagerContent(
    private val heroes: List<HomeHero>,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, index: Int) {
        when (val h = heroes[index]) {
            is HomeHero.Sport -> HeroSport(h.e, onPlay, dc)
            is HomeHero.Media -> HeroMedia(h.item, h.label, onPlay, dc)
            is HomeHero.Tv -> HeroTv(h.e, onPlay, dc)
        }
    }
}
