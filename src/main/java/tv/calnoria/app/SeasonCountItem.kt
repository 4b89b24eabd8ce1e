/*
 * Lazy-list row showing the selected season and how many episodes it has.
 */
package tv.calnoria.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SeasonCountItem(
    season: MutableState<String?>,
    seasons: MutableState<Map<String, List<Episode>>>,
) {
    // No selection prints an empty season name, and a missing entry counts as 0, so season "2"
    // with 10 episodes reads "Saison 2 • 10 épisodes".
    Text("Saison ${season.value.orEmpty()} • ${seasons.value[season.value].orEmpty().size} épisodes", modifier =
            Modifier.padding(top = 14.dp, bottom = 6.dp), color = Color.White, fontWeight = FontWeight.Bold)
}
