/*
 * Turns remote key-downs into moves over the player rail, whose category and channel panes are
 * chosen by railPane. Each key rebuilds the channel list filtered by cat. Up and down wrap within
 * the active pane, left and right switch panes, confirm opens the channels or zaps, and back
 * closes the rail.
 */
package tv.calnoria.app

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

/**
 * Gestionnaire de touches télécommande du rail du lecteur.
 */
internal class PlayerKeyHandler(
    private val live: List<StreamItem>,
    private val cats: List<Category>,
    private val cat: MutableState<String?>,
    private val railPane: MutableState<String>,
    private val catIndex: MutableIntState,
    private val railIndex: MutableIntState,
    private val onSwitch: (StreamItem) -> Unit,
    private val rail: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val activityTick: MutableLongState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-ups and repeats of other actions are not consumed.
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
            // A null cat keeps every channel. railIndex points into this list, so the list must be
            // rebuilt after any filter change.
            val all = live.filter { cat.value == null || it.category_id == cat.value }
            when (event.nativeKeyEvent.keyCode) {
                AndroidKeyEvent.KEYCODE_BACK, AndroidKeyEvent.KEYCODE_ESCAPE ->
                    rail.value = false
                AndroidKeyEvent.KEYCODE_ENTER, AndroidKeyEvent.KEYCODE_BUTTON_A,
                AndroidKeyEvent.KEYCODE_NUMPAD_ENTER, AndroidKeyEvent.KEYCODE_DPAD_CENTER -> {
                    // Validation : catégories → liste ; liste → zap.
                    if (railPane.value == "categories") {
                        railPane.value = "channels"; railIndex.intValue = 0
                    } else {
                        // getOrNull ignores a railIndex left past the end of a shorter list.
                        all.getOrNull(railIndex.intValue)?.let {
                            // Same steps as ChannelSwitch, so confirming here matches a click.
                            onSwitch(it); cat.value = it.category_id; rail.value = true; wake(controls, activityTick)
                        }
                    }
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // « Tout » (null) compte comme une catégorie : l'index 0 est l'entrée « Tout », donc
                    // catIndex ∈ [0 .. cats.size].
                    if (railPane.value == "categories") {
                        // Adding n keeps the left operand non-negative, because Kotlin's % keeps
                        // the dividend's sign. Example: with 3 categories, n = 4 and catIndex 0
                        // goes to 3, the last category.
                        val n = cats.size + 1; catIndex.intValue = (catIndex.intValue - 1 + n) % n
                        // The filter changes while scrolling, so the channel list follows the
                        // highlighted category.
                        cat.value = if (catIndex.intValue == 0) null else cats[catIndex.intValue - 1].category_id
                        railIndex.intValue = 0
                    } else if (all.isNotEmpty()) {
                        // The isNotEmpty check avoids a modulo by zero. Example: with 5 channels,
                        // index 0 goes to 4.
                        railIndex.intValue = (railIndex.intValue - 1 + all.size) % all.size
                    }
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_LEFT ->
                    railPane.value = "categories"
                AndroidKeyEvent.KEYCODE_DPAD_RIGHT ->
                    railPane.value = "channels"
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (railPane.value == "categories") {
                        // Example: with n = 4, catIndex 3 wraps to 0 (« Tout »).
                        val n = cats.size + 1; catIndex.intValue = (catIndex.intValue + 1) % n
                        cat.value = if (catIndex.intValue == 0) null else cats[catIndex.intValue - 1].category_id
                        railIndex.intValue = 0
                    } else if (all.isNotEmpty()) {
                        railIndex.intValue = (railIndex.intValue + 1) % all.size
                    }
                    return true
                }
                else -> return false
            }
            // Reached after the back, left and right branches, which consume the key.
            return true
    }
}
