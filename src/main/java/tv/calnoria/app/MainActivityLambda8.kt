package tv.calnoria.app

import androidx.compose.runtime.Composer

/**
 * Like MainActivityLambda110, but it takes deviceClass first, its onBack takes no argument, and it
 * has no onCancel.
 */
class MainActivityLambda8(
    private val deviceClass: DeviceClass,
    private val value: String,
    private val onValue: (String) -> Unit,
    private val state: AppState,
    private val store: ProfileStore,
    private val items: List<StreamItem>,
    private val enabled: Boolean,
    private val index: Int,
    private val onIndex: (Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onConfirm: () -> Unit,
    private val first: Int,
    private val second: Int
) : (Composer?, Int) -> Unit {
    /**
     * Composer and changed go last. The two Int fields share a type, so swapping them still
     * compiles.
     */
    override fun invoke(composer: Composer?, changed: Int) = calnoriaLambda8(deviceClass, value, onValue, state, store, items, enabled, index, onIndex, onDismiss, onSelect, onBack, onConfirm, first, second, composer, changed)
}
