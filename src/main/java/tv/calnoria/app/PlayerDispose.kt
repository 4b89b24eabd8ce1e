/*
 * Dispose handle that releases the ExoPlayer, after which that instance cannot be used again.
 */
package tv.calnoria.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDispose(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() = player.release()
}
