package tv.calnoria.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/** Rail gauche — bascule sur cette chaîne, sélectionne sa catégorie et garde le rail ouvert. */
internal class ChannelSwitch(
    private val onSwitch: (StreamItem) -> Unit,
    private val item: StreamItem,
    private val cat: MutableState<String?>,
    private val rail: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val activityTick: MutableLongState,
) : () -> Unit {
        override operator fun invoke() {
            // Same steps as Enter on the channel list in PlayerKeyHandler, so a click and the
            // remote leave identical state.
            onSwitch(item); cat.value = item.category_id; rail.value = true; wake(controls, activityTick)
        }
}
