package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Captured values for a LazyListScope content block. onSelect receives a KeyEvent that may be
 * null.
 */
class MainActivityLambda65(
    private val onClick: () -> Unit,
    private val item: StreamItem,
    private val deviceClass: DeviceClass,
    private val focusedState: MutableState<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val context: Context,
    private val onSelect: (StreamItem, android.view.KeyEvent?) -> Unit,
    private val pickedState: MutableState<String?>,
    private val menuState: MutableState<Boolean>,
    private val progressState: MutableState<Int>
) : (LazyListScope) -> Unit {
    /**
     * focusedState, expandedState and menuState share a type, so a wrong order still compiles.
     */
    override fun invoke(scope: LazyListScope) = calnoriaLambda65(onClick, item, deviceClass, focusedState, expandedState, context, onSelect, pickedState, menuState, progressState, scope)
}
