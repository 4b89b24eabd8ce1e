/*
 * Draws a season chooser: a heading, then a horizontal row with one chip for each key of the
 * seasons map, in map order. Each chip remembers its own focus flag, fed by its focus listener,
 * and its click handler receives the chip key and the shared selection state. Chip colours depend
 * on that flag and on whether the selection equals the key.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Season header followed by a row of selectable season chips.
@Composable
internal fun LazyItemScope.SeasonsRowItem(
    seasons: MutableState<Map<String, List<Episode>>>,
    season: MutableState<String?>,
) {
    Text("SAISONS", modifier = Modifier.padding(top = 18.dp, bottom = 8.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
    LazyRow {
        // An empty map leaves only the heading.
        items(seasons.value.keys.toList()) { s ->
            val focused=remember { mutableStateOf(false) }
            Box(
                Modifier.padding(end=8.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        when {
                            // Focus wins over selection, so a focused selected chip is white
                            // rather than Red.
                            focused.value -> Color.White

                            season.value == s -> Red

                            else -> CardBg
                        },
                    )
                    .onFocusChanged(SeriesDetailsFocusListener(focused))
                    .clickable(onClick = SeriesDetailsSeasonClick(s, season))
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            ) {
                // The text turns black only while focused, so it stays readable on the white
                // background.
                Text(
                    "Saison $s",
                    color = if (focused.value) Color.Black else Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
