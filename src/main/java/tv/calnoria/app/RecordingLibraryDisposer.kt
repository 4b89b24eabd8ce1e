/*
 * Releases the given ExoPlayer when the owning DisposableEffect leaves composition, which frees
 * the player's resources.
 */
package tv.calnoria.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RecordingLibraryDisposer(private val exo: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exo.release()
    }
}
