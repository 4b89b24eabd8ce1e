/*
 * Shows the clock-format setting as a button. Each press flips "24 h" to "12 h", and any other
 * value becomes "24 h". The result is passed to saveSettingsPref under "clock".
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsClockItem(val prefs: SharedPreferences, val clock: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { SettingButton("⏱  Format de l'heure", clock.value) { clock.value = if (clock.value == "24 h") "12 h" else "24 h"; saveSettingsPref(prefs, "clock", clock.value) } }
}
