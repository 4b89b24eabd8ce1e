/*
 * Builds the configured media player and checks whether a match is reported finished.
 * buildCalnoriaPlayer passes one HTTP data source factory to the player's media source factory,
 * next to a track selector, a renderer factory and a load control. footMercatoFinished reads the
 * text held in LiveStatusCache.page, so it returns false until that text is filled.
 */
package tv.calnoria.app

import android.content.Context
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.text.Normalizer

fun buildCalnoriaPlayer(context: Context): ExoPlayer {
    // Every media request carries the app user agent, and redirects may switch between http and
    // https.
    val dataSourceFactory = DefaultHttpDataSource.Factory()
        .setUserAgent(XtreamService.APP_USER_AGENT)
        .setAllowCrossProtocolRedirects(true)

    val trackSelector = DefaultTrackSelector(context).apply {
        setParameters(
            buildUponParameters()
                .setForceLowestBitrate(false)
                .setExceedVideoConstraintsIfNecessary(true)
        )
    }

    val renderersFactory = DefaultRenderersFactory(context)
        .setEnableDecoderFallback(true)

    // With a back buffer of zero, played media is not kept, so seeking backward loads it again.
    val loadControl = DefaultLoadControl.Builder()
        // Prebuffer : ~10s minimum, ~25s maximum.
        .setBufferDurationsMs(
            10_000, // minBufferMs
            25_000, // maxBufferMs
            1_500,  // bufferForPlaybackMs
            3_000   // bufferForPlaybackAfterRebufferMs
        )
        .setBackBuffer(0, false)
        .build()

    return ExoPlayer.Builder(context, renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
        .build()
}

fun footMercatoFinished(left: String, right: String): Boolean {
    // Lowercases the name, strips accents and turns each run of other characters into one space,
    // so "Saint-Étienne" becomes "saint etienne".
    fun norm(v: String) = v.lowercase()
        .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
        .replace(Regex("\\p{M}+"), "")
        .replace(Regex("[^a-z0-9]+"), " ")
        .trim()
    val page = LiveStatusCache.page
    if (page.isBlank()) return false
    val l = norm(left)
    val r = norm(right)
    val i = page.indexOf(l)
    if (i < 0) return false
    val j = page.indexOf(r, i)
    // The right name must start no more than 500 characters after the left one; with i = 1000 and
    // j = 1300, the window below spans characters 880 to 1519.
    if (j < 0 || j - i > 500) return false
    // Look for the "finished" marker around both team names.
    val window = page.substring(maxOf(0, i - 120), minOf(page.length, j + 220))
    return window.contains("termine")
}

/** Replay / catch-up listings for a stream. */
@Throws(Exception::class)
fun XtreamService.catchupListings(streamId: Int): List<EpgItem> =
    catchupListingsInternal(streamId)
