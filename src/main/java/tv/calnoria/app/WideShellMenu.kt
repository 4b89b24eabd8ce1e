/*
 * Holds fifteen values and, when invoked with a Composer and a changed value, passes them to
 * wideShellMenu in declared order with those two arguments last.
 */
package tv.calnoria.app

import androidx.compose.runtime.Composer

/**
 * Like PhoneShellBar, but it takes deviceClass first, its onBack takes no argument, and it
 * has no onCancel.
 */
class WideShellMenu(
    private val deviceClass: DeviceClass,
    private val section: String,
    private val onSection: (String) -> Unit,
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
    private val menuWidth: Int,
    private val topGap: Int
) : (Composer?, Int) -> Unit {
    /**
     * menuWidth and topGap take the final two value slots, the ones PhoneShellBar gives to
     * barHeight and indent. state is a plain AppState rather than a MutableState, so a different
     * app state needs a new instance.
     */
    override fun invoke(composer: Composer?, changed: Int) = wideShellMenu(deviceClass, section, onSection, state, store, items, enabled, index, onIndex, onDismiss, onSelect, onBack, onConfirm, menuWidth, topGap, composer, changed)
}
