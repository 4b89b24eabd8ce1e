/*
 * Builds a film's detail page as one lazy column: MovieScreen loads the film's details off the
 * main thread, reads its saved resume position, and turns the two into a whole percentage that
 * movieHead both displays and branches on. The head and the details panel share remembered states
 * that MovieScreen owns, so the "+ PLUS" button in the head changes how many plot lines the panel
 * shows. Playing goes through a wrapper that first drops the saved position when "Depuis le début"
 * was picked, then hands only the film to onPlay, leaving the key event unused.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The film page's head: poster, title, resume progress and the buttons. With a resume position the
 * play button opens a choice (menuState) between resuming and starting over (pickedState "debut");
 * onPlay plays, with the remote's key event when the play key started it. expandedState shows the
 * whole plot; the title leaves the page (onBack).
 */
@OptIn(ExperimentalLayoutApi::class)
fun movieHead(
    onBack: () -> Unit, item: StreamItem, deviceClass: DeviceClass, focusedState: MutableState<Boolean>,
    expandedState: MutableState<Boolean>, context: Context, onPlay: (StreamItem, android.view.KeyEvent?) -> Unit,
    pickedState: MutableState<String?>, menuState: MutableState<Boolean>, progressState: MutableState<Int>, scope: LazyListScope,
) = scope.item(key = "movie-head") {
    // Phones get a 110 dp poster and other devices 170 dp; the height is always 1.5 times the
    // width, so 170 dp wide gives 255 dp tall.
    val poster = if (deviceClass == DeviceClass.PHONE) 110.dp else 170.dp
    Row(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        AsyncImage(item.image, item.name, Modifier.width(poster).height(poster * 1.5f).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
        Column(Modifier.padding(start = 18.dp)) {
            Text("← ${item.name}", Modifier.clickable(onClick = onBack), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black)
            // One snapshot of the percentage per composition, so the label, the bar, the play
            // button's branch and the resume button's text all agree.
            val progress = progressState.value
            // Zero means no saved position or an unknown duration; the label and the bar are
            // hidden and the play button plays at once.
            if (progress > 0) {
                Text("Vu à $progress %", Modifier.padding(top = 6.dp), color = Muted)
                // The percentage becomes a fraction, so 42 gives 0.42; MovieScreen caps the value
                // at 99, so the bar never shows full.
                LinearProgressIndicator(progress = { progress / 100f }, Modifier.width(220.dp).padding(top = 4.dp), color = Red)
            }
            FlowRow(Modifier.padding(top = 14.dp), Arrangement.spacedBy(10.dp), Arrangement.spacedBy(6.dp)) {
                // With a resume position a click only toggles the choice row; without one it
                // clears pickedState so an earlier "debut" cannot drop a position, then plays. The
                // remote's play key skips the choice, leaves pickedState untouched, passes its
                // native event and consumes it; any other key is passed on.
                Button(
                    onClick = { if (progress > 0) menuState.value = !menuState.value else { pickedState.value = null; onPlay(item, null) } },
                    modifier = Modifier.onFocusChanged(FocusStateListener(focusedState))
                        .onKeyEvent { if (it.key == Key.MediaPlay) { onPlay(item, it.nativeKeyEvent); true } else false },
                    colors = ButtonDefaults.buttonColors(containerColor = if (focusedState.value) Color.White else Red, contentColor = if (focusedState.value) Color.Black else Color.White),
                ) { Text(if (progress > 0) "▶ REPRENDRE" else "▶ LECTURE", fontWeight = FontWeight.Bold) }
                RedButton("▷ BANDE-ANNONCE") { openTrailer(context, item.name) }
                // MovieScreen reads this same state to set the plot's maxLines, so the toggle
                // works across the two list items.
                RedButton(if (expandedState.value) "− MOINS" else "+ PLUS") { expandedState.value = !expandedState.value }
            }
            // The choice row shows only while menuState is true, and both of its buttons close it
            // before playing.
            if (menuState.value) FlowRow(Modifier.padding(top = 10.dp), Arrangement.spacedBy(10.dp), Arrangement.spacedBy(6.dp)) {
                // A null pick keeps the saved position, so the player resumes there.
                RedButton("▶ Reprendre à $progress %") { menuState.value = false; pickedState.value = null; onPlay(item, null) }
                // "debut" makes MovieScreen's play wrapper remove the saved position before onPlay
                // runs.
                RedButton("⟲ Depuis le début") { menuState.value = false; pickedState.value = "debut"; onPlay(item, null) }
            }
        }
    }
}

/** The film page: its details from the panel under the head of movieHead. */
@Composable
fun MovieScreen(item: StreamItem, xt: XtreamService, dc: DeviceClass, onPlay: (StreamItem) -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The value starts as null while loading and reloads when stream_id changes; runCatching turns
    // a failed fetch into a failed Result, which the panel shows as a message.
    val details by produceState<Result<MovieInfo>?>(null, item.stream_id) {
        value = withContext(Dispatchers.IO) { runCatching { xt.movieInfo(item.stream_id) } }
    }
    val resumePrefs = remember { ctx.getSharedPreferences(RESUME_PREFS, Context.MODE_PRIVATE) }
    val resumeKey = resumeKey(item)
    val info = details?.getOrNull()?.info
    // A plain read, redone on each recomposition rather than observed, so it changes only when
    // something else recomposes the screen.
    val position = resumePrefs.getLong(resumeKey, 0L)
    // The duration is given in seconds and turned into milliseconds; before the details arrive it
    // is 0.
    val total = (info?.duration_secs ?: 0) * 1000L
    val focused = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(false) }
    val picked = remember { mutableStateOf<String?>(null) }
    val menu = remember { mutableStateOf(false) }
    // Example: 1,500,000 ms kept of 6,000,000 ms gives 25; a film watched to the end shows 99. The
    // state is rebuilt when total or position changes, such as when the details finish loading.
    val progress = remember(total, position) { mutableStateOf(if (total > 0) (position * 100 / total).toInt().coerceIn(0, 99) else 0) }
    // Playing resumes at the kept position unless "Depuis le début" was picked.
    val play: (StreamItem, android.view.KeyEvent?) -> Unit = { film, _ ->
        if (picked.value == "debut") resumePrefs.edit().remove(resumeKey).apply()
        onPlay(film)
    }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        // Builds the head block and applies it to this scope at once, so the "movie-head" item
        // comes before the details item.
        MovieHeadContent(onBack, item, dc, focused, expanded, ctx, play, picked, menu, progress)(this)
        item(key = "movie-details") {
            Column(Modifier.padding(top = 16.dp)) {
                // Only a failed load shows this; while loading, details is null and nothing
                // appears.
                details?.exceptionOrNull()?.let { Text("Détails indisponibles : ${it.message}", color = Red) }
                // The plot is cut to three lines until the head's "+ PLUS" button sets expanded.
                info?.plot?.let { Text(it, color = Color.White.copy(alpha = .88f), maxLines = if (expanded.value) Int.MAX_VALUE else 3) }
                InfoLine("Genre", info?.genre)
                InfoLine("Casting", info?.cast)
                InfoLine("Réalisation", info?.director)
                // The releaseDate field is preferred, with releasedate as the fallback.
                InfoLine("Sortie", info?.releaseDate ?: info?.releasedate)
                InfoLine("Durée", info?.duration)
                InfoLine("Note", info?.rating?.let { "★ $it / 10" })
            }
        }
    }
}
