/*
 * Fills the film or series catalogue in shared app state only the first time its section is
 * requested; other section names do nothing.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSection(section: String, state: MutableState<AppState>, xt: XtreamService) {
    when (section) {
        "Films" -> {
            // An empty list counts as not loaded, so a fetch that returned nothing is retried on
            // the next visit.
            if (state.value.vod.isEmpty()) {
                // Fetching runs on the IO dispatcher; the state write then runs back on the
                // caller's context.
                val result = withContext(Dispatchers.IO) { loadVodPair(xt) }
                state.value = state.value.copy(vod = result.first, vodCats = result.second)
            }
        }
        "Séries" -> {
            if (state.value.series.isEmpty()) {
                val result = withContext(Dispatchers.IO) { loadSeriesPair(xt) }
                state.value = state.value.copy(series = result.first, seriesCats = result.second)
            }
        }
    }
}
