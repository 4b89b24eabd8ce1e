/*
 * Renders the detail header for a series as a lazy-list item, and shows nothing until meta holds a
 * ContentInfo. Once it does, it lays out a poster on the left and a column with the buttons, plot
 * and info lines. The play button turns the episodes of the first season key into StreamItems and
 * passes the whole list plus the starting episode to onEpisode. Reading meta.value and
 * seasons.value during composition makes this item recompose when either state changes.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
internal fun LazyItemScope.SeriesDetailsBody(
    meta: MutableState<ContentInfo?>,
    series: StreamItem,
    seasons: MutableState<Map<String, List<Episode>>>,
    ctx: Context,
    onEpisode: (List<StreamItem>, StreamItem) -> Unit
) {
    // A null meta renders no placeholder, so the item stays empty until details arrive.
    meta.value?.let { info ->
        // Poster falls back from the movie image to the big cover, then to the series image
        val posterUrl = info.movie_image?.takeUnless { it.isNullOrBlank() }
            ?: info.cover_big?.takeUnless { it.isNullOrBlank() }
            ?: series.image

        Row(Modifier.fillMaxWidth().padding(top = 12.dp), Arrangement.Start, Alignment.Top) {
            // When all three poster sources are blank, no image is drawn, and the weighted column
            // takes the full row.
            if (!posterUrl.isNullOrBlank()) {
                AsyncImage(posterUrl, null, Modifier.width(105.dp).height(150.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
            }
            Column(Modifier.weight(1f).padding(start = 16.dp), Arrangement.Top, Alignment.Start) {
                // Episodes of the first season turned into playable items
                val firstSeason = seasons.value.keys.firstOrNull()
                val episodesOfSeason = firstSeason?.let { seasons.value[it] }.orEmpty()
                val episodesAsVideos = episodesOfSeason.mapIndexed { idx, ep ->
                    StreamItem(
                        ep.id.toIntOrNull() ?: 0,
                        0,
                        ep.title.takeUnless { it.isNullOrBlank() } ?: "Épisode ${idx + 1}",
                        null,
                        null,
                        firstSeason,
                        ep.container_extension,
                        "series_episode"
                    )
                }

                Row(Modifier, Arrangement.spacedBy(12.dp), Alignment.Top) {
                    // Playback starts at the first episode with a positive id, so with ids "x" and
                    // "12" it starts at the second episode.
                    episodesAsVideos.firstOrNull { it.stream_id > 0 }?.let { firstEp ->
                        RedButton("▶ REGARDER", onClick = remember(onEpisode, episodesAsVideos, firstEp) { { onEpisode(episodesAsVideos, firstEp) } })
                    }
                    // The trailer is looked up by the info name, falling back to the series name;
                    // remember rebuilds the lambda only when its keys change.
                    RedButton("▷ BANDE-ANNONCE", onClick = remember(ctx, info, series) { { openTrailer(ctx, info.name ?: series.name) } })
                }
                if (!info.plot.isNullOrBlank()) {
                    Text(info.plot, modifier = Modifier.padding(top = 8.dp), color = Color.White.copy(alpha = .88f), fontSize = 14.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                }
                InfoLine("Genre", info.genre)
                InfoLine("Casting", info.cast)
                // A rating of 7.5 shows as "★ 7.5 / 10"; a null rating passes null to InfoLine.
                InfoLine("Note", info.rating?.let { "★ $it / 10" })
            }
        }
    }
}
