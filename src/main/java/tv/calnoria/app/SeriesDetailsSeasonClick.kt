/*
 * Builds a click handler that stores seasonName as the selected season in the given state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState

internal fun SeriesDetailsSeasonClick(seasonName: String, season: MutableState<String?>): () -> Unit =
    { season.value = seasonName }
