package tv.calnoria.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Logs in from the login screen: both fields are needed, then the signed config, then the rest
 * through loginWithConfig. A refused config or login ends in `error`.
 */
suspend fun calnoriaAppLogin(
    accounts: AccountStore,
    telemetry: Telemetry,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    syncProgress: MutableIntState,
    syncText: MutableState<String>,
    ctx: Context,
    xt: XtreamService,
    state: MutableState<AppState>,
    screen: MutableState<String>,
    u: String,
    p: String
) {
    if (u.isBlank() || p.isBlank()) {
        error.value = "Saisissez votre identifiant et votre mot de passe"
        return
    }
    loading.value = true
    error.value = null
    val cfg = try {
        withContext(Dispatchers.IO) { loadConfig(ctx) }
    } catch (e: Exception) {
        telemetry.event("config_refused", e.message.orEmpty())
        error.value = e.message ?: "Configuration indisponible"
        loading.value = false
        return
    }
    loginWithConfig(cfg, accounts, telemetry, scope, loading, error, syncProgress, syncText, ctx, xt, state, screen, u.trim(), p)
}

/**
 * The login behind the config check: the servers by priority, the account remembered, the catalog
 * from LocalCatalogStore unless a refresh is due, else a full sync; then the home screen. The
 * home guide and the finished matches follow in `scope`.
 */
suspend fun loginWithConfig(
    cfg: RemoteConfig,
    accounts: AccountStore,
    telemetry: Telemetry,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    syncProgress: MutableIntState,
    syncText: MutableState<String>,
    ctx: Context,
    xt: XtreamService,
    state: MutableState<AppState>,
    screen: MutableState<String>,
    u: String,
    p: String
) {
    loading.value = true
    error.value = null
    try {
        val user = withContext(Dispatchers.IO) { loginUser(xt, cfg, u, p) }
            ?: throw Exception("Identifiants incorrects ou abonnement inactif")
        accounts.remember(u, p)
        val store = LocalCatalogStore(ctx)
        val cached = if (store.refreshDue(u)) null else withContext(Dispatchers.IO) { store.load(u) }
        val catalog = cached ?: withContext(Dispatchers.IO) { syncCatalog(xt, syncProgress, syncText) }
        val s = catalog.copy(username = u, user = user)
        if (cached == null) withContext(Dispatchers.IO) { store.save(u, s) }
        state.value = s
        screen.value = "home"
        telemetry.event("login", if (cached == null) "synced" else "cached")
        scope.launch {
            val epg = withContext(Dispatchers.IO) { freshHomeEpg(s.live, xt, state) }
            val finished = withContext(Dispatchers.IO) { finishedSportKeys(state) }
            if (state.value.username != u) return@launch
            state.value = state.value.copy(homeEpg = epg, finishedSports = finished)
            withContext(Dispatchers.IO) { store.save(u, state.value, markSynced = false) }
        }
    } catch (e: Exception) {
        telemetry.event("login_failed", e.message.orEmpty())
        error.value = e.message ?: "Connexion impossible"
    } finally {
        loading.value = false
    }
}

// Full catalog download, its steps shown through syncProgress and syncText.
private fun syncCatalog(xt: XtreamService, syncProgress: MutableIntState, syncText: MutableState<String>): AppState {
    fun step(percent: Int, text: String) { syncProgress.intValue = percent; syncText.value = text }
    step(5, "Chaînes en direct…")
    val live = xt.live()
    step(30, "Bouquets…")
    val liveCats = runCatching { xt.liveCats() }.getOrDefault(emptyList())
    val names = liveCats.associate { it.category_id to it.category_name }
    live.forEach { it.categoryName = names[it.category_id] }
    step(50, "Films…")
    val (vod, vodCats) = loadVodPair(xt)
    step(75, "Séries…")
    val (series, seriesCats) = loadSeriesPair(xt)
    step(100, "Catalogue à jour")
    return AppState(live = live, liveCats = liveCats, vod = vod, vodCats = vodCats, series = series, seriesCats = seriesCats)
}
