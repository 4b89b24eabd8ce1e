/*
 * Compose disposal handle that removes a lifecycle observer from its owner when the effect leaves
 * composition or restarts.
 */
package tv.calnoria.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDispose(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
