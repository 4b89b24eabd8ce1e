/*
 * Builds the Replay page: a left column of channels that have an archive, and a right column of
 * the chosen channel's past listings. selected holds the chosen channel and drives the listings
 * load. A click on a listing writes its catchup URL into playback. The LaunchedEffect then takes
 * that URL, clears it and calls onPlay with the channel marked "catchup". replayChannelRows is the
 * row builder that ReplayChannelRows forwards to.
 */
package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The replay channels: those last watched first, then the others; a click chooses one and moves the
 * focus to its listings. key prefixes the rows' keys.
 */
fun replayChannelRows(
    store: ProfileStore, items: List<StreamItem>, selected: MutableState<StreamItem?>, focusRequester: FocusRequester,
    key: String, scope: LazyListScope,
) {
    // Recent channels come first, and distinctBy keeps the first occurrence of each stream_id, so
    // a recent channel is not repeated below. For example, items A, B, C with recent [C] give C,
    // A, B.
    val ordered = (store.recent(items) + items).distinctBy { it.stream_id }
    // Keys join the prefix and the stream id, for example "replay:42". They are unique in this
    // list because distinctBy has already removed repeated ids.
    scope.items(ordered.size, key = { "$key:${ordered[it].stream_id}" }) { i ->
        val ch = ordered[i]
        // The trailing lambda requests focus on the listings column through focusRequester.
        VerticalCategory(ch.name, selected.value?.stream_id == ch.stream_id, SelectCatchupItem(ch, selected)) { focusRequester.requestFocus() }
    }
}

/** Replay: the archived channels, the chosen one's past programmes; a programme plays from the archive. */
@Composable
fun ReplayScreen(s: AppState, profiles: ProfileStore, xt: XtreamService, onPlay: (StreamItem, String) -> Unit) {
    // Only channels whose tv_archive is 1 are kept, and the list is recomputed when s.live
    // changes.
    val archived = remember(s.live) { s.live.filter { it.tv_archive == 1 } }
    val selected = remember { mutableStateOf<StreamItem?>(null) }
    val playback = remember { mutableStateOf<String?>(null) }
    val listFocus = remember { FocusRequester() }
    // Reloads whenever selected changes. The previous listings stay in place until the new load
    // assigns its result, and with no channel chosen the result is an empty list.
    val listings by produceState(emptyList<EpgItem>(), selected.value) {
        value = selected.value?.let { loadCatchupListings(xt, it) }.orEmpty()
    }
    // Keyed on playback, so each new URL runs the effect once. Clearing it right away lets a later
    // click write a URL again and run the effect again. If no channel is selected, nothing is
    // played.
    LaunchedEffect(playback.value) {
        val url = playback.value ?: return@LaunchedEffect
        playback.value = null
        selected.value?.let { onPlay(it.copy(kind = "catchup"), url) }
    }
    Row(Modifier.padding(16.dp)) {
        LazyColumn(Modifier.width(260.dp).fillMaxHeight()) {
            item { Text("REPLAY", Modifier.padding(8.dp), color = Red, fontWeight = FontWeight.Black) }
            ReplayChannelRows(profiles, archived, selected, listFocus, "replay")(this)
        }
        LazyColumn(Modifier.weight(1f).focusRequester(listFocus).padding(start = 16.dp)) {
            // Shown whenever a channel is chosen and listings is empty, which includes the time
            // before the first load for it finishes.
            if (selected.value != null && listings.isEmpty()) item { Text("Aucun programme disponible", color = Muted) }
            // Each key joins the start timestamp and the title, for example "1700000000:Journal".
            items(listings.size, key = CatchupItemKey({ (it as EpgItem).let { p -> "${p.start_timestamp}:${p.title}" } }, listings), contentType = CatchupItemType(CatchupDefaultContentType, listings)) { i ->
                val p = listings[i]
                val ch = selected.value ?: return@items
                // Timestamps are seconds held as strings, and an unreadable start becomes 0. For
                // example, start 1700000000 and stop 1700003600 give 3600 / 60 = 60 minutes; a
                // missing stop gives 0 minutes.
                val start = p.start_timestamp?.toLongOrNull() ?: 0L
                val minutes = (((p.stop_timestamp?.toLongOrNull() ?: start) - start) / 60).toInt()
                Text(
                    "${epgTime(p.start_timestamp)}  ${p.title.orEmpty()}",
                    Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(10.dp)).background(CardBg)
                        .clickable(onClick = PlayCatchupUrl(xt.catchupUrl(ch.stream_id, start, minutes), playback)).padding(14.dp),
                    color = Color.White,
                )
            }
        }
    }
}
