/*
 * Stops the live recorder when its DisposableEffect leaves composition.
 */
package tv.calnoria.app

import androidx.compose.runtime.DisposableEffectResult

internal class RecorderDisposable(private val recorder: LiveRecorder) : DisposableEffectResult {
    override fun dispose() = recorder.stop()
}
