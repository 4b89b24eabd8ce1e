package tv.calnoria.app

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/** Shows the player controls and stamps the activity time; they hide after a quiet spell. */
fun wake(controls: MutableState<Boolean>, activityTick: MutableLongState) {
    controls.value = true
    activityTick.longValue = System.currentTimeMillis()
}
