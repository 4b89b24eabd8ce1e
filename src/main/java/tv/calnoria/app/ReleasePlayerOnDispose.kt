/*
 * DisposableEffect result that releases the given ExoPlayer once the effect is disposed.
 */
package tv.calnoria.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ReleasePlayerOnDispose(
    private val exo: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exo.release()
    }
}
