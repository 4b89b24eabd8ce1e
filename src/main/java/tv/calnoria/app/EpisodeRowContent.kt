/*
 * Draws one episode row in a lazy list by looking up the item at the given index and checking it
 * against the shared selection index and the currently playing item, which together set its
 * colours. The list must pass indexes within the episode list. Reading the selection index during
 * composition means a change to it recomposes the row.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class EpisodeRowContent(
    private val items: List<StreamItem>,
    private val current: StreamItem,
    private val episodeIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Highlighted row is the episode currently selected with the remote.
        val sel = index == episodeIndex.intValue
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (sel) Color.White else if (item.stream_id == current.stream_id) Red.copy(alpha = 0.75f) else Color.Transparent)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("▶", color = if (sel) Color.Black else Red)
            Text(
                item.name, color = if (sel) Color.Black else Color.White,
                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 10.dp),
            )
        }
    }
}
