/*
 * Wraps a list-building call as a function object. The ten values are fixed at construction, and
 * each time the object is invoked with a LazyListScope they are passed to movieHead in the same
 * order.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Captured values for a LazyListScope content block. onPlay receives a KeyEvent that may be
 * null.
 */
class MovieHeadContent(
    private val onBack: () -> Unit,
    private val item: StreamItem,
    private val deviceClass: DeviceClass,
    private val focusedState: MutableState<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val context: Context,
    private val onPlay: (StreamItem, android.view.KeyEvent?) -> Unit,
    private val pickedState: MutableState<String?>,
    private val menuState: MutableState<Boolean>,
    private val progressState: MutableState<Int>
) : (LazyListScope) -> Unit {
    /**
     * The scope goes last, after all ten captured values. The same state holders are passed on
     * every invocation.
     */
    override fun invoke(scope: LazyListScope) = movieHead(onBack, item, deviceClass, focusedState, expandedState, context, onPlay, pickedState, menuState, progressState, scope)
}
