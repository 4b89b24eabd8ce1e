/*
 * Shows the Réglages list: clock, country, language, player, parental control, speed test and the
 * account change. The four text values are read once from the private "settings"
 * SharedPreferences, each with a default when the key is absent, into remembered states. Each of
 * the first four items receives the preferences together with the state for its value.
 */
package tv.calnoria.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Réglages: each value is kept in the "settings" preferences and read back on the next start. */
@Composable
fun SettingsScreen(onChangeAccount: () -> Unit) {
    val ctx = LocalContext.current
    val prefs = remember { ctx.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // getString with a null default, followed by ?:, shows the default (for example "24 h") when
    // the key has never been stored.
    val clock = remember { mutableStateOf(prefs.getString("clock", null) ?: "24 h") }
    val country = remember { mutableStateOf(prefs.getString("country", null) ?: "France") }
    val language = remember { mutableStateOf(prefs.getString("language", null) ?: "Français") }
    val player = remember { mutableStateOf(prefs.getString("player", null) ?: "Media3 / ExoPlayer") }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        item { Text("RÉGLAGES", Modifier.padding(bottom = 10.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black) }
        // The first four items are invoked with the LazyItemScope as an argument. The last three
        // are invoked as extensions on that scope through with.
        item { SettingsClockItem(prefs, clock)(this) }
        item { SettingsCountryItem(prefs, country)(this) }
        item { SettingsLanguageItem(prefs, language)(this) }
        item { SettingsPlayerItem(prefs, player)(this) }
        // The parental item receives only the preferences; no state for it is held on this screen.
        item { with(SettingsParentalItem(prefs)) { invoke() } }
        item { with(SettingsSpeedTestItem(ctx)) { invoke() } }
        // The same account entry used by the wide menu, here wired to onChangeAccount.
        item { with(WideShellAccountItem(onChangeAccount)) { invoke() } }
    }
}
