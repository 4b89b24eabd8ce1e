/*
 * Shows one series: a title that goes back, an error line, the details, the season picker and the
 * episodes of the chosen season. All of its state is keyed on series, so opening another series
 * starts blank. A LaunchedEffect loads the info on the IO dispatcher, then fills meta, seasons and
 * the first season. SeriesEpisodeRowContent renders each episode and reports the tapped one with
 * its season's list. The lambda passed to it swaps the arguments into onEpisode(all, ep).
 */
package tv.calnoria.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The series page: details, seasons and the chosen season's episodes; an episode plays with its season. */
@Composable
fun SeriesScreen(series: StreamItem, xt: XtreamService, onEpisode: (List<StreamItem>, StreamItem) -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // remember(series) gives fresh state for each series, so details, seasons, choice and error
    // never carry over from the previous one.
    val meta = remember(series) { mutableStateOf<ContentInfo?>(null) }
    val seasons = remember(series) { mutableStateOf<Map<String, List<Episode>>>(emptyMap()) }
    val season = remember(series) { mutableStateOf<String?>(null) }
    val error = remember(series) { mutableStateOf("") }
    LaunchedEffect(series) {
        // Only the load runs on the IO dispatcher. onSuccess and onFailure run after withContext
        // returns, back on the effect's context, where the state writes happen.
        withContext(Dispatchers.IO) { loadSeriesInfoResult(xt, series) }
            .onSuccess { info ->
                meta.value = info.info ?: ContentInfo(name = series.name)
                // Seasons in number order; names that are not numbers keep their place at the end.
                seasons.value = info.episodes.entries.sortedWith(compareBy(NumericStringComparator()) { it.key }).associate { it.key to it.value }
                // The first key after sorting becomes the chosen season. With no seasons it stays
                // null, and episodes below is empty.
                season.value = seasons.value.keys.firstOrNull()
            }
            .onFailure { error.value = "Série indisponible : ${it.message ?: "erreur inconnue"}" }
    }
    // No chosen season, or a key that is absent, gives an empty list and so no episode rows.
    val episodes = seasons.value[season.value].orEmpty()
    // row reads the same seasons and season states, so the index passed to it points into the same
    // list as episodes here.
    val row = SeriesEpisodeRowContent(episodes, { ep, all -> onEpisode(all, ep) }, seasons, season)
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
        item(key = "title") {
            Text("← ${series.name}", Modifier.clickable(onClick = onBack).padding(vertical = 12.dp), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
        }
        if (error.value.isNotEmpty()) item(key = "error") { SeriesDetailsError(error) }
        item(key = "body") { SeriesDetailsBody(meta, series, seasons, ctx, onEpisode) }
        if (seasons.value.isNotEmpty()) {
            item(key = "seasons") { SeasonsRowItem(seasons, season) }
            item(key = "count") { SeasonCountItem(season, seasons) }
        }
        // The season is part of each key, for example "2:0:345", so switching seasons never reuses
        // a key from the season shown before.
        items(episodes.size, key = ItemsIndexedKey({ i, ep -> "${season.value}:$i:${ep.id}" }, episodes), contentType = ItemsIndexedContentType(episodes)) { i -> row(this, i) }
    }
}
