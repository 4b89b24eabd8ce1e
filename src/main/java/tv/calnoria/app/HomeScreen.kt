package tv.calnoria.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Accueil: the hero pages, then the recent, most-watched, popular and next-matches shelves. */
@Composable
fun HomeScreen(s: AppState, profiles: ProfileStore, onOpen: (StreamItem) -> Unit, dc: DeviceClass) {
    val sports = remember(s.live, s.finishedSports) { sportEvents(s.live, s.finishedSports) }
    val popularMovies = profiles.mostWatchedContent(s.vod)
    val popularSeries = profiles.mostWatchedContent(s.series)
    val heroes = buildList {
        sports.take(3).forEach { add(HomeHero.Sport(it)) }
        s.homeEpg.take(3).forEach { add(HomeHero.Tv(it)) }
        (popularMovies.firstOrNull() ?: s.vod.firstOrNull())?.let { add(HomeHero.Media(it, "FILM À LA UNE")) }
        (popularSeries.firstOrNull() ?: s.series.firstOrNull())?.let { add(HomeHero.Media(it, "SÉRIE À LA UNE")) }
    }
    val pager = rememberPagerState { heroes.size }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(key = "hero") { PremiumHomeHeroItem(heroes, pager, s, onOpen, dc)(this) }
        item(key = "recent") { PremiumHomeRecentItem(profiles.recent(s.live + s.vod + s.series), onOpen, dc)(this) }
        item(key = "top") { PremiumHomeTopItem(profiles.mostWatched(s.live), onOpen, dc)(this) }
        item(key = "movies") { PremiumHomePopularMoviesItem(popularMovies, onOpen, dc)(this) }
        item(key = "series") { PremiumHomePopularSeriesItem(popularSeries, onOpen, dc)(this) }
        item(key = "sports") { PremiumHomeNextSportsItem(sports, onOpen, dc)(this) }
    }
}

/** Sports: the next match as hero, then every upcoming one; the live page's finished ones drop out. */
@Composable
fun SportsScreen(state: MutableState<AppState>, onPlay: (StreamItem) -> Unit, dc: DeviceClass) {
    LaunchedEffect(Unit) {
        val finished = withContext(Dispatchers.IO) { finishedSportKeys(state) }
        state.value = state.value.copy(finishedSports = finished)
    }
    val s = state.value
    val events = remember(s.live, s.finishedSports) { sportEvents(s.live, s.finishedSports) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        events.firstOrNull()?.let { item(key = "hero") { with(SportsHeroItem(it, onPlay, dc)) { invoke() } } }
        item(key = "all") { with(SportsAllEventsShelfItem(events, onPlay, dc)) { invoke() } }
        if (events.isEmpty()) item { Text("Aucun match à venir pour le moment.", color = Muted) }
    }
}
