/*
 * When the effect is disposed, saves the playback position under the given key for non-live items,
 * then detaches the error listener from the player.
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ResumeSaver(
    private val current: StreamItem,
    private val player: ExoPlayer,
    private val resumePrefs: SharedPreferences,
    private val resumeKey: String,
    private val listener: PlaybackErrorListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Live streams have no resume position.
        if (current.kind != "live" && player.currentPosition > 0)
            resumePrefs.edit().putLong(resumeKey, player.currentPosition).apply()
        player.removeListener(listener)
    }
}
