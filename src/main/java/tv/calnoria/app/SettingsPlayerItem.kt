/*
 * Shows the player setting as a button. A value starting with "Media3" switches to "Lecteur
 * système", and anything else to "Media3 / ExoPlayer". The result goes to saveSettingsPref under
 * "player".
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsPlayerItem(val prefs: SharedPreferences, val player: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { SettingButton("▶  Lecteur", player.value) { player.value = if (player.value.startsWith("Media3")) "Lecteur système" else "Media3 / ExoPlayer"; saveSettingsPref(prefs, "player", player.value) } }
}
