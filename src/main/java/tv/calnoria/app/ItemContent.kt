/*
 * Draws one clickable stream row for a lazy list, taking the item at the given index. The slot
 * index and search text live in caller-owned Compose state, so a click here updates that state for
 * the rest of the screen.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ItemContent(
    private val items: List<StreamItem>,
    private val urlFor: (StreamItem) -> String,
    private val ctx: Context,
    private val selectedIdxState: MutableIntState,
    private val queryState: MutableState<String>
) {
    // One stream row: clicking assigns the stream to the slot being chosen,
    // then resets the choice and the search query.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(9.dp))
                .background(MVCARD)
                .clickable {
                    // The URL is computed only at click time, not while the row is drawn.
                    AiroMultiSession.select(selectedIdxState.intValue, item, urlFor(item), ctx)
                    // Reset only after select, so select still gets the chosen slot: picking for
                    // slot 2 passes 2, then the state holds -1.
                    selectedIdxState.intValue = -1
                    queryState.value = ""
                }
                .padding(14.dp)
        ) {
            Text(item.name, color = Color.White)
        }
    }
}
