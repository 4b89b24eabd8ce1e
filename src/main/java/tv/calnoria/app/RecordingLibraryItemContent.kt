/*
 * Fills a LazyListScope with one row per recording file. Each row is keyed by the file's absolute
 * path through RecordingLibraryItemKeys. Each row gets a null content type through
 * RecordingLibraryItemContentTypes and RecordingLibraryNoContentType. Each row tracks its own
 * focus flag, which switches its background and text colours. Clicking a row writes its file into
 * the shared playing state.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * playing is only written here and never read, so the caller decides what a change of the playing
 * file leads to.
 */
class RecordingLibraryItemContent(
    private val items: List<File>,
    private val playing: MutableState<File?>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
                    // Keys are absolute paths, so two entries with the same path would give
                    // duplicate keys, which lazy lists do not allow.
                    scope.items(
                        count = items.size,
                        key = RecordingLibraryItemKeys(
                            key = { file -> (file as File).absolutePath },
                            items = items,
                        ),
                        contentType = RecordingLibraryItemContentTypes(
                            contentType = RecordingLibraryNoContentType,
                            items = items,
                        ),
                    ) { index ->
                        val file = items[index]
                        // Remembered per item slot, which follows the key, so the focus flag stays
                        // with its file if the list reorders; it starts false.
                        val focused = remember { mutableStateOf(false) }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (focused.value) Color.White else CardBg)
                                .onFocusChanged {
                                    // Placed before clickable so that it observes the focus of the
                                    // clickable's focus target, which comes after it in the
                                    // modifier chain.
                                    focused.value = it.isFocused
                                }
                                .clickable {
                                    playing.value = file
                                }
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("\u25B6", color = if (focused.value) Color.Black else Red)
                            // weight(1f) gives the name and size all the width left after the play
                            // symbol.
                            Column(
                                modifier = Modifier.weight(1f).padding(start = 12.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(
                                    file.nameWithoutExtension,
                                    color = if (focused.value) Color.Black else Color.White,
                                    fontWeight = FontWeight.Bold,
                                )
                                // Integer division truncates to whole MiB: 5,000,000 bytes gives
                                // 4882, then 4, and any file under 1,048,576 bytes shows 0.
                                Text(
                                    "${file.length() / 1024 / 1024} Mo",
                                    color = if (focused.value) Color.Black.copy(alpha = 0.7f) else Muted,
                                )
                            }
                        }
                    }
    }
}
