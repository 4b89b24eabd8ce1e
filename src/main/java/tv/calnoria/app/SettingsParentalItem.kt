package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Item « contrôle parental » : libellé dynamique (Activé / Désactivé) + bascule au clic. */
internal class SettingsParentalItem(private val prefs: SharedPreferences) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val on = prefs.getBoolean("parental_enabled", false)
        // The click reads the stored value again instead of using on. The label is not observable
        // state, so it refreshes only on recomposition.
        SettingButton("🔒  Contrôle parental", if (on) "Activé" else "Désactivé", { prefs.edit().putBoolean("parental_enabled", !prefs.getBoolean("parental_enabled", false)).apply() })
    }
}
