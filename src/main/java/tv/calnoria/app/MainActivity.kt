package tv.calnoria.app

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The start: the login screen, then the sections shell, with the update, notices and promo over them. */
class MainActivity : ComponentActivity() {
    val xt = XtreamService()
    val telemetry = Telemetry()
    lateinit var accounts: AccountStore
    lateinit var profiles: ProfileStore
    val state = mutableStateOf(AppState())
    val screen = mutableStateOf("login")
    val loading = mutableStateOf(false)
    val error = mutableStateOf<String?>(null)
    val syncProgress = mutableIntStateOf(0)
    val syncText = mutableStateOf("")
    val username = mutableStateOf("")
    val password = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accounts = AccountStore(this)
        profiles = ProfileStore(this)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = Red, background = Color.Black, surface = CardBg)) {
                Box(Modifier.fillMaxSize().background(Color.Black)) {
                    if (screen.value == "login") LoginScreen(this@MainActivity) else Shell(this@MainActivity, deviceClass(LocalConfiguration.current))
                    UpdateAndNotices()
                    CalnoriaPromoOverlay("android_tv")
                }
            }
        }
    }
}

fun deviceClass(cfg: Configuration): DeviceClass = when {
    cfg.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceClass.TV
    cfg.smallestScreenWidthDp >= 600 -> DeviceClass.TABLET
    else -> DeviceClass.PHONE
}

@Composable
private fun LoginScreen(a: MainActivity) {
    val scope = rememberCoroutineScope()
    val saved = remember { mutableStateListOf<String>().apply { addAll(a.accounts.usernames().sortedByDescending { it == a.accounts.active() }) } }
    Column(Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text("CALNORIA TV", color = Red, fontSize = 34.sp, fontWeight = FontWeight.Black)
        Column(Modifier.widthIn(max = 380.dp).padding(top = 20.dp)) {
            OutlinedTextField(a.username.value, { a.username.value = it }, Modifier.fillMaxWidth(), label = { Text("Identifiant") }, singleLine = true)
            OutlinedTextField(
                a.password.value, { a.password.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("Mot de passe") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            Box(Modifier.padding(top = 14.dp)) {
                RedButton("Connexion") {
                    if (!a.loading.value) scope.launch {
                        startLogin(a.username.value, a.password.value, a.accounts, a.telemetry, a.lifecycleScope, a.loading, a.error, a.syncProgress, a.syncText, a, a.xt, a.state, a.screen)
                    }
                }
            }
            if (a.loading.value) Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = Red)
                Text("${a.syncText.value} ${a.syncProgress.intValue} %", Modifier.padding(start = 12.dp), color = Color.White)
            }
            a.error.value?.let { Text(it, Modifier.padding(top = 12.dp), color = Red) }
            if (saved.isNotEmpty()) Text("Comptes enregistrés", Modifier.padding(top = 24.dp, bottom = 6.dp), color = Muted)
            saved.toList().forEach { u ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        SettingButton("👤 $u", if (u == a.accounts.active()) "Actif" else "Connexion") {
                            if (!a.loading.value) scope.launch {
                                startLoginWithPassword(u, a.accounts.password(u).orEmpty(), a.accounts, a.telemetry, a.lifecycleScope, a.loading, a.error, a.syncProgress, a.syncText, a, a.xt, a.state, a.screen)
                            }
                        }
                    }
                    TextButton({ a.accounts.remove(u); saved.remove(u) }) { Text("✕ Retirer $u", color = Muted) }
                }
            }
        }
    }
}

@Composable
private fun Shell(a: MainActivity, dc: DeviceClass) {
    val ctx = LocalContext.current
    val s = a.state.value
    val section = remember { mutableStateOf(SECTIONS[0]) }
    val menuIndex = remember { mutableIntStateOf(0) }
    val menuOpen = remember { mutableStateOf(false) }
    val exo = remember { buildCalnoriaPlayer(ctx) }
    DisposableEffect(exo) { ReleasePlayerOnDispose(exo) }
    val playing = remember { mutableStateOf<PlayRequest?>(null) }
    val film = remember { mutableStateOf<StreamItem?>(null) }
    val seriesPage = remember { mutableStateOf<StreamItem?>(null) }
    val setSection: (String) -> Unit = { section.value = it; menuIndex.intValue = SECTIONS.indexOf(it).coerceAtLeast(0) }
    SideEffect { AiroMultiNav.open = { setSection("Multi-écrans") } }
    LaunchedEffect(section.value) { runCatching { loadSection(section.value, a.state, a.xt) } }
    val play: (StreamItem) -> Unit = { playing.value = PlayRequest(it) }
    // Home cards play channels and films and open series; the catalogues open film pages.
    val openFromHome: (StreamItem) -> Unit = { if (it.kind == "series") seriesPage.value = it else play(it) }
    val openFromCatalog: (StreamItem) -> Unit = { when (it.kind) { "series" -> seriesPage.value = it; "movie" -> film.value = it; else -> play(it) } }
    val changeAccount = ChangeAccountAction(exo, a.accounts, a.loading, a.syncText, a.password, a.screen)
    val contentFocus = remember { FocusRequester() }

    BackHandler(enabled = playing.value != null || film.value != null || seriesPage.value != null || section.value != SECTIONS[0]) {
        when {
            playing.value != null -> playing.value = null
            film.value != null -> film.value = null
            seriesPage.value != null -> seriesPage.value = null
            else -> setSection(SECTIONS[0])
        }
    }
    playing.value?.let { req ->
        PlayerScreen(req, exo, a.xt, s, a.profiles) { playing.value = null }
        return
    }
    val content: @Composable BoxScope.() -> Unit = {
        film.value?.let { MovieScreen(it, a.xt, dc, play) { film.value = null } }
            ?: seriesPage.value?.let { series ->
                SeriesScreen(series, a.xt, { all, ep -> a.profiles.watch(series); playing.value = PlayRequest(ep, all) }) { seriesPage.value = null }
            }
            ?: Section(a, section.value, dc, openFromHome, openFromCatalog, changeAccount) { ch, url -> playing.value = PlayRequest(ch, listOf(ch), url) }
    }
    if (dc == DeviceClass.PHONE) {
        Column(Modifier.fillMaxSize()) {
            PhoneShellBar(
                section.value, setSection, s, a.profiles, s.live, menuOpen.value, menuIndex.intValue, { menuIndex.intValue = it },
                { menuOpen.value = !menuOpen.value }, { film.value = null; seriesPage.value = null }, setSection, changeAccount,
                { menuOpen.value = false }, 56, 16,
            ).invoke(currentComposer, 0)
            if (section.value != "Multi-écrans") AiroMultiMiniBar { AiroMultiNav.open?.invoke() }
            Box(Modifier.weight(1f), content = content)
        }
    } else {
        Row(Modifier.fillMaxSize()) {
            WideShellMenu(
                dc, section.value, setSection, s, a.profiles, s.live, true, menuIndex.intValue, { menuIndex.intValue = it },
                { runCatching { contentFocus.requestFocus() } }, { film.value = null; seriesPage.value = null }, { setSection(SECTIONS[0]) }, changeAccount,
                if (dc == DeviceClass.TV) 250 else 210, 16,
            ).invoke(currentComposer, 0)
            Column(Modifier.weight(1f)) {
                if (section.value != "Multi-écrans") AiroMultiMiniBar { AiroMultiNav.open?.invoke() }
                Box(Modifier.weight(1f).focusRequester(contentFocus), content = content)
            }
        }
    }
}

@Composable
private fun Section(
    a: MainActivity, section: String, dc: DeviceClass, openFromHome: (StreamItem) -> Unit, openFromCatalog: (StreamItem) -> Unit,
    changeAccount: () -> Unit, playCatchup: (StreamItem, String) -> Unit,
) {
    val s = a.state.value
    when (section) {
        "Direct TV" -> CatalogScreen(section, s.live, s.liveCats, openFromCatalog, dc)
        "Films" -> CatalogScreen(section, s.vod, s.vodCats, openFromCatalog, dc)
        "Séries" -> CatalogScreen(section, s.series, s.seriesCats, openFromCatalog, dc)
        "Replay" -> ReplayScreen(s, a.profiles, a.xt, playCatchup)
        "Sports" -> SportsScreen(a.state, openFromHome, dc)
        "Multi-écrans" -> AiroMultiPage(s.live, s.user?.max_connections?.toIntOrNull() ?: 1, a.xt::playUrl)
        "Enregistrements" -> RecordingsScreen()
        "Réglages" -> SettingsScreen(changeAccount)
        else -> HomeScreen(s, a.profiles, openFromHome, dc)
    }
}

/** The update offered at start, and the administrators' active notices, each dismissible. */
@Composable
private fun BoxScope.UpdateAndNotices() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val update = remember { mutableStateOf<AndroidUpdateInfo?>(null) }
    val updateError = remember { mutableStateOf<String?>(null) }
    val notices = remember { mutableStateListOf<AdminNotice>() }
    LaunchedEffect(Unit) {
        val (info, list) = withContext(Dispatchers.IO) { checkForUpdateAndNotices(ctx.applicationContext) }
        update.value = info
        notices.addAll(list.filter { it.active })
    }
    Column(Modifier.align(Alignment.TopEnd).padding(12.dp).widthIn(max = 280.dp)) {
        update.value?.let { info ->
            Column(Modifier.fillMaxWidth().padding(4.dp).background(CardBg, RoundedCornerShape(12.dp)).padding(16.dp)) {
                Text("Mise à jour ${info.versionName}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(info.message, Modifier.padding(vertical = 6.dp), color = Color.White)
                updateError.value?.let { Text(it, Modifier.padding(bottom = 6.dp), color = Red) }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    RedButton("Installer") {
                        scope.launch {
                            updateError.value = null
                            runCatching { UpdateInstallAction(ctx, info).run() }.onFailure { updateError.value = it.message }
                        }
                    }
                    // A mandatory update cannot be put off.
                    if (!info.mandatory) TextButton({ update.value = null }) { Text("Plus tard", color = Color.White) }
                }
            }
        }
        notices.toList().forEach { n ->
            Row(Modifier.fillMaxWidth().padding(4.dp).background(Color(0xF21A293F), RoundedCornerShape(12.dp)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(n.title, color = Color.White, fontWeight = FontWeight.Bold)
                    Text(n.message, color = Color(0xFFD2DCE9), fontSize = 13.sp)
                }
                TextButton({ notices.remove(n) }) { Text("OK", color = Color.White) }
            }
        }
    }
}
