/*
 * Shows the language setting as a button that toggles between "Français" and "English". Any value
 * other than "Français" becomes "Français", and the choice goes to saveSettingsPref under
 * "language".
 */
package tv.calnoria.app

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsLanguageItem(val prefs: SharedPreferences, val language: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { SettingButton("🌐  Langue", language.value) { language.value = if (language.value == "Français") "English" else "Français"; saveSettingsPref(prefs, "language", language.value) } }
}
