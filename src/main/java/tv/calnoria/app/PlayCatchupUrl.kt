/*
 * Callback that writes its fixed URL into the shared playback state when invoked.
 */
package tv.calnoria.app

import androidx.compose.runtime.MutableState

internal class PlayCatchupUrl(
    private val url: String,
    private val playback: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        playback.value = url
    }
}
