/*
 * Dispose handle that clears the keep-screen-on window flag; with no activity or window it does
 * nothing.
 */
package tv.calnoria.app

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class ScreenOnDispose(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
