/*
 * Turns player failures into a French user-facing message that includes the media3 error code
 * name, and writes it to shared Compose state.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class PlaybackErrorListener(private val playbackError: MutableState<String?>) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        playbackError.value = "Lecture impossible sur cet appareil (${error.errorCodeName})"
    }
}
