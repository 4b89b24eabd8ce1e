/*
 * Settings row showing whether parental control is on; each click flips it and saves the new value
 * to preferences.
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** Item « contrôle parental » : libellé dynamique (Activé / Désactivé) + bascule au clic. */
internal class SettingsParentalItem(private val prefs: SharedPreferences) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val on = remember { mutableStateOf(prefs.getBoolean("parental_enabled", false)) }
        // The state is flipped first, so the value saved is the new one; apply() writes it
        // asynchronously.
        SettingButton("🔒  Contrôle parental", if (on.value) "Activé" else "Désactivé", { on.value = !on.value; prefs.edit().putBoolean("parental_enabled", on.value).apply() })
    }
}
