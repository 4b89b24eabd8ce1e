package tv.calnoria.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer

val SECTIONS = listOf("Accueil", "Direct TV", "Films", "Séries", "Replay", "Sports", "Multi-écrans", "Enregistrements", "Réglages")

// Runs a composable body with the composer and changed flags that a lambda class was given.
private fun runComposable(composer: Composer?, changed: Int, body: @Composable () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit).invoke(composer!!, changed)
}

/**
 * The TV and tablet sections menu: the account and catalogue header, one entry per section
 * (onSection sets it, onSelect enters it, onDismiss hands the focus to the content), then
 * "Changer de compte" (onConfirm). enabled is false while a section cannot be left; back on the menu
 * runs onBack. menuWidth is the menu's width, topGap the gap above the entries, in dp.
 */
fun wideShellMenu(
    deviceClass: DeviceClass, section: String, onSection: (String) -> Unit, state: AppState, store: ProfileStore,
    items: List<StreamItem>, enabled: Boolean, index: Int, onIndex: (Int) -> Unit, onDismiss: () -> Unit,
    onSelect: (String) -> Unit, onBack: () -> Unit, onConfirm: () -> Unit, menuWidth: Int, topGap: Int,
    composer: Composer?, changed: Int,
) = runComposable(composer, changed) {
    Column(
        Modifier.width(menuWidth.dp).fillMaxHeight().background(Color(0xFF0B0F17)).padding(12.dp)
            .onKeyEvent { if (it.key == Key.Back && it.type == KeyEventType.KeyUp) { onBack(); true } else false }
    ) {
        MenuHeader(state, store, items, if (deviceClass == DeviceClass.TV) 22 else 18)
        Spacer(Modifier.padding(top = topGap.dp))
        LazyColumn {
            items(SECTIONS.size) { i ->
                val n = SECTIONS[i]
                val click = WideShellSectionClick({ if (enabled) { onSection(it); onIndex(i); onSelect(it); onDismiss() } }, n)
                FocusMenuItem(n, n == section || (section.isEmpty() && i == index), click)
            }
            item { with(WideShellAccountItem(onConfirm)) { invoke() } }
        }
    }
}

/**
 * The phone's top bar: back to a section (onBack), the current section, and the menu button
 * (onDismiss toggles it, enabled tells it is open). An entry sets and enters its section, then
 * onCancel closes the menu; onConfirm changes account. barHeight is the bar's height, indent the
 * entries' indent, in dp.
 */
fun phoneShellBar(
    section: String, onSection: (String) -> Unit, state: AppState, store: ProfileStore, items: List<StreamItem>,
    enabled: Boolean, index: Int, onIndex: (Int) -> Unit, onDismiss: () -> Unit, onSelect: (String) -> Unit,
    onBack: (String) -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit, barHeight: Int, indent: Int,
    composer: Composer?, changed: Int,
) = runComposable(composer, changed) {
    Column(Modifier.fillMaxWidth().background(Color(0xFF0B0F17))) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(vertical = (barHeight / 4).dp), verticalAlignment = Alignment.CenterVertically) {
            if (section != SECTIONS[0]) Text("←", Modifier.clickable { onBack(SECTIONS[0]) }.padding(8.dp), color = Color.White, fontSize = 20.sp)
            Text(section, Modifier.weight(1f).padding(start = 8.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("☰", Modifier.clickable(onClick = onDismiss).padding(8.dp), color = Color.White, fontSize = 22.sp)
        }
        if (enabled) {
            // Scrolls when the entries are taller than the screen.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(start = indent.dp, end = 12.dp, bottom = 8.dp)) {
                MenuHeader(state, store, items, 16)
                SECTIONS.forEachIndexed { i, n ->
                    FocusMenuItem(n, i == index, WideShellSectionClick({ onSection(it); onIndex(i); onSelect(it); onCancel() }, n))
                }
                FocusMenuItem("Changer de compte", false, onConfirm)
            }
        }
    }
}

@Composable
private fun MenuHeader(state: AppState, store: ProfileStore, items: List<StreamItem>, size: Int) {
    Text("CALNORIA TV", color = Red, fontSize = size.sp, fontWeight = FontWeight.Black)
    Text("👤 ${state.username} • ${items.size} chaînes • ${store.recent(items).size} récentes", color = Muted, fontSize = 12.sp)
}

/**
 * "Changer de compte": stops the player, forgets the active account, clears the sync line and the
 * password, and goes back to the login screen.
 */
fun changeAccount(
    player: ExoPlayer, store: AccountStore, loading: MutableState<Boolean>, syncText: MutableState<String>,
    password: MutableState<String>, screen: MutableState<String>,
) {
    player.stop()
    player.clearMediaItems()
    store.select(null)
    loading.value = false
    syncText.value = ""
    password.value = ""
    screen.value = "login"
}
