/*
 * Renders the home screen's hero banner as one lazy-list item. When heroes exist, it shows a
 * full-width swipeable pager with one page per hero. When the list is empty, it shows a single
 * fallback built from the first live item instead. With two or more heroes, indicator dots are
 * drawn over the bottom of the banner, and the shared pager state drives both the pages and the
 * dots.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PremiumHomeHeroItem(
    private val heroes: List<HomeHero>,
    private val pager: PagerState,
    private val s: AppState,
    private val onPlay: (StreamItem) -> Unit,
    private val dc: DeviceClass,
) {
    /** Invokes the composable represented by this object. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box {
            // The pager and the fallback are alternatives, and the dots below are stacked on top
            // of whichever one is drawn, because Box layers its children.
            if (heroes.isNotEmpty()) {
                HorizontalPager(
                    state = pager,
                    modifier = Modifier.fillMaxWidth()
                ) { page ->
                    HeroPagerContent(heroes, onPlay, dc)(this, page)
                }
            } else {
                // s.live.firstOrNull() yields null when the live list is empty, so the fallback
                // can receive a null item.
                HeroFallback(s.live.firstOrNull(), onPlay, dc)
            }

            // Page indicator dots, shown when there is more than one hero.
            if (heroes.size > 1) {
                Row(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (i in heroes.indices) {
                        // Reading pager.currentPage here ties each dot to the pager, so the dots
                        // redraw as the page changes; with three heroes on page 1, the widths are
                        // 8, 22 and 8 dp.
                        Box(
                            Modifier
                                .size(
                                    width = if (i == pager.currentPage) 22.dp else 8.dp,
                                    height = 8.dp
                                )
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (i == pager.currentPage) Red
                                    else Color.White.copy(alpha = 0.45f)
                                )
                        )
                    }
                }
            }
        }
    }
}
