/*
 * Renders one clickable episode row inside a lazy list. It converts the current season's episodes
 * into StreamItem entries, then hands the clicked one and the whole converted season to onEpisode.
 * The seasons map and the season key together decide which list is shown and played. A remembered
 * focus flag turns the row white with black text while it has focus.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SeriesEpisodeRowContent(
    val items: List<Episode>, 
    val onEpisode: (StreamItem, List<StreamItem>) -> Unit, 
    val seasons: MutableState<Map<String, List<Episode>>>, 
    val season: MutableState<String?>
) {
    @Composable 
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        // A null or unknown season key gives an empty list instead of failing.
        val episodes = seasons.value[season.value].orEmpty()

        val mappedPlayable = episodes.mapIndexed { i, item ->
            val cleanName = item.title.ifBlank { "Épisode ${i + 1}" }
            // Non-numeric ids become stream_id 0, and the season key is stored as category_id.
            StreamItem(
                stream_id = item.id.toIntOrNull() ?: 0, 
                kind = "series_episode", 
                name = cleanName, 
                category_id = season.value, 
                container_extension = item.container_extension
            )
        }

        // index must also be valid for the current season's list, because the row's label and
        // click target come from this list and not from items.
        val baseItem = mappedPlayable[index]

        var isFocused by remember { mutableStateOf(false) }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isFocused) Color.White else CardBg)
                .onFocusChanged { isFocused = it.isFocused }
                .clickable {
                    // The whole converted season goes along with the chosen item, so the receiver
                    // gets the neighbouring episodes too.
                    onEpisode(baseItem, mappedPlayable)
                }
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "▶",
                color = if (isFocused) Color.Black else Red
            )
            Text(
                baseItem.name,
                modifier = Modifier.padding(start = 12.dp),
                color = if (isFocused) Color.Black else Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
