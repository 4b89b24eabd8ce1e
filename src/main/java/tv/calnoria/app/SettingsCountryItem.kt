/*
 * Shows the country setting as a button that cycles France, Tunisie, Belgique, Suisse and back to
 * France. An unlisted value restarts at France, and the new value goes to saveSettingsPref under
 * "country".
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsCountryItem(val prefs: SharedPreferences, val country: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { SettingButton("📍  Pays de résidence", country.value) { country.value = when (country.value) { "France" -> "Tunisie"; "Tunisie" -> "Belgique"; "Belgique" -> "Suisse"; else -> "France" }; saveSettingsPref(prefs, "country", country.value) } }
}
