/*
 * Draws one channel row of the stream rail as a logo followed by the channel name on one
 * ellipsized line. The row background is white when its index equals railIndex, otherwise red when
 * its stream_id matches the current stream, otherwise transparent. Clicking runs a ChannelSwitch
 * built from onSwitch, the row's item and the shared cat, rail, controls and activityTick states.
 * The category name given to the logo comes from a linear search of cats for the stream's
 * category_id.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class StreamItemContent(
    private val items: List<StreamItem>,
    private val onSwitch: (StreamItem) -> Unit,
    private val current: StreamItem,
    private val railIndex: MutableIntState,
    private val cat: MutableState<String?>,
    private val rail: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val activityTick: MutableLongState,
    private val cats: List<Category>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The highlight follows the shared rail index rather than Compose focus, so reading
        // intValue here recomposes the row whenever railIndex changes.
        val hasFocus = index == railIndex.intValue
        // Name of the first category whose id matches the stream's category
        val categoryName = cats.firstOrNull { it.category_id == item.category_id }?.category_name.orEmpty()
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = ChannelSwitch(
                        onSwitch,
                        item,
                        cat,
                        rail,
                        controls,
                        activityTick
                    )
                )
                .background(
                    color = when {
                        // Focus takes priority, so a focused row that is also the current stream
                        // shows white, not red.
                        hasFocus -> Color.White
                        item.stream_id == current.stream_id -> Red.copy(0.9f)
                        else -> Color.Transparent
                    }
                )
                .padding(horizontal = 7.dp, vertical = 10.dp),
            Arrangement.Start, Alignment.CenterVertically
        ) {
            // The logo gets an empty category name when none of the entries in cats has the
            // stream's category id.
            LocalChannelLogo(
                item,
                Modifier.size(30.dp),
                categoryName
            )

            Text(
                item.name, Modifier.padding(start = 8.dp),
                color = (if (hasFocus) Color.Black else Color.White),
                fontSize = 14.sp,
                fontWeight = when {
                    // Both focused and playing rows are bold, so the current channel stays marked
                    // when focus moves elsewhere.
                    hasFocus || item.stream_id == current.stream_id -> FontWeight.Bold
                    else -> FontWeight.Normal
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
