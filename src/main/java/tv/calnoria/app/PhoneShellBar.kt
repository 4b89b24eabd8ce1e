/*
 * Holds fifteen values and, when invoked with a Composer and a changed value, passes them to
 * phoneShellBar in declared order with those two arguments last.
 */
package tv.calnoria.app

import androidx.compose.runtime.Composer

class PhoneShellBar(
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
    private val onBack: (String) -> Unit,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
    private val barHeight: Int,
    private val indent: Int
) : (Composer?, Int) -> Unit {
    /**
     * The values are private vals, so a different section, index or item list needs a new
     * instance. A null composer is forwarded as is.
     */
    override fun invoke(composer: Composer?, changed: Int) = phoneShellBar(section, onSection, state, store, items, enabled, index, onIndex, onDismiss, onSelect, onBack, onConfirm, onCancel, barHeight, indent, composer, changed)
}
